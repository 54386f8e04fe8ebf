package com.tallarix.rice.dashboardsuite.util.validator;

/**
 * Interface for indicating the most recent ValidationStatus object
 *
 */
public interface IValidationStatusProvider {

	/**
	 * Provides a status object that represents the most recent status of validation operations
	 * @return ValidationStatus most recent status object or null if no status has yet been generated
	 */
	public ValidationStatus getStatus();	
}
