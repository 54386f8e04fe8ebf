package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.core.runtime.CoreException;

/**
 * Objects that implement this interface can open a file
 */
public interface IFileExtensionHandler {
    /**
     * Open the given file.
     * @param filePath the path to the file
     * @return a <code>boolean</code> indicating whether the file was handled
     * @throws CoreException if the file could not be handled
     */
    public boolean openFile(String filePath) throws CoreException;
}
