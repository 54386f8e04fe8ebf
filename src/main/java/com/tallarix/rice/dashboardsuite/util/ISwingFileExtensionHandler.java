package com.tallarix.rice.dashboardsuite.util;

import java.awt.Component;

import org.eclipse.core.runtime.CoreException;

/**
 * Objects that implement this interface can open a file
 */
public interface ISwingFileExtensionHandler {
    /**
     * Open the given file.
     * @param filePath the path to the file
     * @return <code>null</code> if there is no representation of this file in the GUI,
     * or a Component that should be associated with this file
     * @throws CoreException if the file could not be handled
     */
    public Component openFile(String filePath) throws CoreException;
}
