package com.tallarix.rice.dashboardsuite.util.validator;

/**
 * The generic interface that is expecting the generic Element class.
 * It represents a blanket means to detect the version of the given object.
 *
 * @param <E> object type to check
 *
 */
public interface IVersionInfoProvider<E> {

	/**
	 * Provides the current version of the given object.
	 * @param element object to check
	 * @return the current version
	 */
    public String getCurrentVersion(E element);
}
