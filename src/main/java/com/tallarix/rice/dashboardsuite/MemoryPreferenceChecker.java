package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.util.IniManager;
import com.sun.jna.Platform;

import java.io.FileNotFoundException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the -Xmx memory setting in the .ini file in line with the memory
 * allocation set in the preferences.
 */
public class MemoryPreferenceChecker {
	
	private static Logger logger = LoggerFactory.getLogger(MemoryPreferenceChecker.class);
	/**
	 * Starts true, so didIniUpdateSucceed reports success before any update has been attempted.
	 */
	private static boolean iniUpdateSucceeded = true;
	/**
	 * This class only ever sets the flag to true.
	 */
	private static boolean displayRestartWarning;
	private static IniManager ini;

	private MemoryPreferenceChecker() {
		
	}
	
	/**
	 * Makes sure that the preferences match the settings in the .ini file;
	 * if they don't match, change the ini file to match the preferences.
	 * Only changes the memory on a 64 bit platform.
	 * 
	 * If there is a preference for "availableMemory", the current -Xmx value
	 * is updated through updateIni, or a new -Xmx entry is added if the .ini
	 * file has none.
	 * 
	 * @return True if the .ini file was changed, false otherwise.
	 */
	public static boolean checkIniAndPreferences() {
		// Is64Bit comes from JNA and reflects the running JVM. On a 32-bit JVM the .ini file is
		// never touched.
		if (Platform.is64Bit()) {
			IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
			if (preferences.contains(Activator.PROP_MEMORY_ALLOCATION)) {
				int preferenceAllocation = preferences.getInt(Activator.PROP_MEMORY_ALLOCATION);
				try {
					ini = IniManager.getInstance();
					String currentXmxValue = ini.findPropertyStartingWith("-Xmx");
					// An empty result means there is no -Xmx entry yet, so one is appended instead
					// of replaced.
					if (!currentXmxValue.isEmpty()) {
						// Attempt to update
						return updateIni(preferenceAllocation, currentXmxValue);
					} else {
						// The preference is in GB, so 4 becomes "-Xmx4g".
						iniUpdateSucceeded = ini.addNewProperty("-Xmx" + preferenceAllocation + "g");
						return iniUpdateSucceeded;
					}
				} catch (FileNotFoundException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Unable to find .ini file");
					}
				}
			}
		}
		return false;
	}

	/**
	 * Updates the ini file to match the preference allocation.
	 * 
	 * @param preferenceAllocation - The amount of memory the user has set from the Preferences page; in GB.
	 * @param currentXmxValue - The current -Xmx property.
	 * @return True if the .ini file was updated, false otherwise.
	 */
	private static boolean updateIni(int preferenceAllocation, String currentXmxValue) {
		// Drops "-Xmx" and takes the last character as the unit. Example: "-Xmx2048m" gives 2048 /
		// 1024 = 2 GB. Integer division makes "-Xmx1536m" count as 1. Any unit other than m is
		// taken as GB.
		String memoryValue = currentXmxValue.substring(4);
		char[] currentMemoryChar = memoryValue.toCharArray();
		String unit = String.valueOf(currentMemoryChar[currentMemoryChar.length - 1]);
		int xmx = Integer.parseInt(memoryValue.substring(0, memoryValue.length() - 1));
		if (unit.equalsIgnoreCase("m")) {
			xmx = xmx / 1024;
		}
		if (xmx != preferenceAllocation) {
			iniUpdateSucceeded = ini.updateExistingProperty(currentXmxValue, "-Xmx" + preferenceAllocation + "g");
			return iniUpdateSucceeded;
		} else {
			// An equal value leaves iniUpdateSucceeded unchanged.
			return false;
		}
	}
	
	/**
	 * Changes the -Xmx value in the .ini file and, if that succeeds, stores
	 * the new value in the preferences.
	 * 
	 * @param selection - The new memory allocation value.
	 */
	public static void saveMemoryAllocation(int selection) {
		try {
			// This local ini is separate from the static field that updateIni uses.
			IniManager ini = IniManager.getInstance();
			String current = ini.findPropertyStartingWith("-Xmx");
			String updated = "-Xmx" + selection + "g";
			iniUpdateSucceeded = ini.updateExistingProperty(current, updated);
			
			// The preference is stored only after the .ini write succeeds, so a failed write
			// leaves the preference at its old value.
			if (iniUpdateSucceeded) {
				IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
				preferences.setValue(Activator.PROP_MEMORY_ALLOCATION, selection);
			}
			
		} catch (FileNotFoundException e) {
			iniUpdateSucceeded = false;
			logger.error("Unable to find ini file", e);
		}
	}

	/**
	 * @return True if the .ini file was updated properly, false otherwise.
	 */
	public static boolean didIniUpdateSucceed() {
		return iniUpdateSucceeded;
	}
	
	public static void setIniUpdateSucceed(boolean update) {
		iniUpdateSucceeded = update;
	}
	
	/**
	 * Sets the restart warning flag to true.
	 */
	public static void triggerDisplayRestartWarning() {
		displayRestartWarning = true;
	}
	
	/**
	 * Return the restart warning flag. Indicates whether 
	 * the dashboard needs to be restarted.
	 * @return the restart warning flag
	 */
	public static boolean getDisplayRestartWarning() {
		return displayRestartWarning;
	}
}
