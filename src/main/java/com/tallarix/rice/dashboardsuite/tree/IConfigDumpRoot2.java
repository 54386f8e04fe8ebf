/*
 * Adds writing the dump to a chosen file with extension and parameters; I/O failures raise
 * IOException.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface IConfigDumpRoot2 extends IConfigDumpRoot {
	public boolean dumpConfig(File selectedFile, String fileExtension, Map<String, Object> parameters) throws IOException;
}
