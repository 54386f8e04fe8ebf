package com.tallarix.rice.dashboardsuite.util.validator;

/**
 * The generic interface that is expecting the generic Element class.
 * It represents a blanket means to validate the given object.
 *
 * @param <E> object to validated
 *
 */
public interface IValidator<E> {

	/**
	 * Validates this object and provides a status object/message of what was validated
	 * @param element to validate
	 * @return ValidationStatus object with provides information about the status and reasons for any potential invalidation
	 */
	public ValidationStatus isValid(E element);
}
