/*
 * Stand-in for the maker's licence library (com.tallarix.keys): a bundle's check that its feature
 * descriptors are installed.
 */
package com.tallarix.keys.rice;

import com.tallarix.keys.core.controller.LicenseUtils;

public interface IDescriptorChecker {

	void checkDescriptors(LicenseUtils utils);
}
