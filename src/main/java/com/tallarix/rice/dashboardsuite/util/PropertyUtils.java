package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.core.runtime.Platform;

public class PropertyUtils {
	/**
	 * Attempts to get the value of a property that may have been set as either a secondary program argument or JVM argument.
	 * 
	 * @param propName The JVM argument name to check for this property. Can be null.
	 * @param checkOsgi If true, check secondary program arguments to this program.
	 * @return The value of the property or null if it is not set.
	 */
	public static String getLaunchProperty(String propName, boolean checkOsgi) {
		if (checkOsgi)
			return getLaunchProperty(propName, propName);
		else
			return getLaunchProperty(propName, null);
	}
	
	/**
	 * Attempts to get the value of a property that may have been set as either a secondary program argument or JVM argument.
	 * 
	 * @param propName The JVM argument name to check for this property. Can be null.
	 * @param osgiPropName The program argument name to check, if specified. Can be null for no check.
	 * @return The value of the property or null if it is not set.
	 */
	public static String getLaunchProperty(String propName, String osgiPropName) {
		// Lookup order is program arguments first, then non-empty system properties, then the
		// preference store.
		if (osgiPropName != null) {
			String[] args = Platform.getApplicationArgs();
			
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// The value is the argument that follows the name, e.g. {"-port", "9000"}
					// gives "9000". A name in last place with nothing after it is ignored.
					if (osgiPropName.equals(args[i]) && (i < args.length - 1))
						return args[i + 1];
				}
			}
		}

		if (propName != null) {
			// An empty system property counts as unset and falls through to the preference store.
			String ret = System.getProperty(propName);
			
			if (ret != null && !ret.isEmpty())
				return ret;
		}
		
		// Checks Preference Store values, if set.
        if (Activator.getDefault().getPreferenceStore().contains(propName)) {
            return Activator.getDefault().getPreferenceStore().getString(propName);
        }
        
		return null;
	}
	
	/**
	 * Attempts to get the value of a property that may have been set as either a secondary program argument or JVM argument.
	 * 
	 * @param propName The JVM argument name to check for this property. Can be null.
	 * @return The value of the property or null if it is not set.
	 */
	public static String getLaunchProperty(String propName) {
		// Program arguments are matched with a leading dash, so "port" is looked up as "-port".
		// The system property keeps the bare name.
		return getLaunchProperty(propName, "-" + propName);
	}
}
