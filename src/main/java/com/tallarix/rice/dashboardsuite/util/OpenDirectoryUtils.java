package com.tallarix.rice.dashboardsuite.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for opening directories with native file system explorer.
 *
 */
public class OpenDirectoryUtils {

	private static final Logger LOG = LoggerFactory.getLogger(OpenDirectoryUtils.class);

	private OpenDirectoryUtils() {
	}

	/**
	 * Open the directory in the native file system explorer. Optionally select a file in the directory.
	 *
	 * @param filePath Absolute path of the file or directory.
	 * @param selectFile Select the file in the directory.
	 */
	public static void openDirectory(String filePath, boolean selectFile) {
		// Only existing paths are opened; an unsupported OS or a missing Linux parent directory
		// gives an empty command.
		if (checkFilePath(filePath)) {
			String[] openDirectoryCommand = getOpenDirectoryCommand(filePath, selectFile);
			if (openDirectoryCommand.length > 0) {
				try {
					// Passing an array runs the program without a shell, so a path with spaces
					// stays one argument.
					Runtime.getRuntime().exec(openDirectoryCommand);
				} catch (IOException exception) {
					LOG.error("Failed to open directory", exception);
				}
				// Returns here so the error below is logged only for a bad path or an empty
				// command.
				return;
			}
		}
		LOG.error("Failed to open directory");
	}

	private static boolean checkFilePath(String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}

	private static String[] getOpenDirectoryCommand(String filePath, boolean selectFile) {
		String osName = Platform.getOS();
		if(Platform.OS_WIN32.equals(osName)) {
			return getOpenDirectoryCommandWindows(filePath, selectFile);
		} else if (Platform.OS_MACOSX.equals(osName)) {
			return getOpenDirectoryCommandMacOS(filePath, selectFile);
		} else if (Platform.OS_LINUX.equals(osName)) {
			return getOpenDirectoryCommandLinux(filePath, selectFile);
		}
		return new String[] {};
	}

	private static String[] getOpenDirectoryCommandWindows(String filePath, boolean selectFile) {
		if (selectFile) {
			return new String[] { "explorer.exe", "/select,", filePath };
		} else {
			return new String[] { "explorer.exe", filePath };
		}
	}

	private static String[] getOpenDirectoryCommandMacOS(String filePath, boolean selectFile) {
		if (selectFile) {
			return new String[] { "open", "-R", filePath };
		} else {
			return new String[] { "open", filePath };
		}
	}

	private static String[] getOpenDirectoryCommandLinux(String filePath, boolean selectFile) {
		// xdg-open cannot select a file, so the parent directory is opened instead
		if (selectFile) {
			String parentFilePath = new File(filePath).getParent();
			if (checkFilePath(parentFilePath)) {
				return new String[] { "xdg-open", parentFilePath };
			}
			return new String[] {};
		} else {
			return new String[] { "xdg-open", filePath };
		}
	}
}
