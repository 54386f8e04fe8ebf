package com.tallarix.rice.dashboardsuite.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read and write to eclipse iniFile
 */
public class IniManager 
{
	private LinkedHashMap<String, Object> iniProperties = new LinkedHashMap<String, Object>();
	/**
	 * Identity sentinel for lines with no '=', such as "-vmargs"; it keeps them apart from "key="
	 * lines whose value is an empty string.
	 */
	private final static Object NO_VALUE_PLACEHOLDER = new Object();
    /**
     * Field initializers run before the constructor body, so the constructor already sees the
     * resolved file.
     */
    private File file = findIniFile();
	
	private static IniManager singleton = null;
	private static Logger cat = LoggerFactory.getLogger(IniManager.class);

	/**
	 * Get an instance of IniManager
	 * @return an instance of this object
	 * @throws FileNotFoundException
	 */
	public static IniManager getInstance() throws FileNotFoundException {
		// A failed construction leaves singleton null, so every call retries and throws again
		// while the file is missing.
		if (singleton == null) {
			singleton = new IniManager();
		}
		return singleton;
	}
	
	/**
	 * Read errors are only logged and leave the entries read so far; only a missing file throws.
	 */
	private IniManager() throws FileNotFoundException {
		if (file != null && file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line = br.readLine();
                while (line != null) {
                    line = line.trim();
                    if (line.length() == 0) {
                            line = br.readLine();
                            continue;
                    }
                    
                    String key = null;
                    Object value = null;
                    // Splits at the first '=', so "-Dx=a=b" gives key "-Dx" and value "a=b"; a key
                    // repeated on several lines keeps its first position and its last value.
                    int index = line.indexOf("=");
                    if (index != -1) {
                            key = line.substring(0, index);
                            value = line.substring(index + 1);
                            iniProperties.put(key, value);
                    } else {
                            // This handles entries that are preceded by '-', e.g.
                            // -showSplash
                            // in addition to entries like
                            // -vmargs
                            iniProperties.put(line, NO_VALUE_PLACEHOLDER);
                    }
                    line = br.readLine();
                }
            } catch (Exception e) {
                cat.error("Unable to read ini file", e);
            }
		} else {
			throw new FileNotFoundException();
		}
		
	}
	
	public File findIniFile() {
		String props = System.getProperty("eclipse.commands");
		File file = null;
		if (props != null) {
			// eclipse.commands holds launch arguments one per line, and the line after "-launcher"
			// is the launcher path, e.g. "C:\app\dash.exe" becomes "C:\app\dash.ini" and
			// "/opt/app/dash" becomes "/opt/app/dash.ini".
			Pattern p = Pattern.compile("^\\Q-launcher\\E\\r?\\n([^\\r\\n]+)",
					Pattern.MULTILINE);
			Matcher m = p.matcher(props);
			if (m.find()) {
				String launcherPath = m.group(1);
				if (launcherPath.toLowerCase().endsWith(".exe")) {
					launcherPath = launcherPath.substring(0, launcherPath.length() - 4);
				}
				launcherPath += ".ini";
				file = new File(launcherPath);							
			}
		}
		return file;
	}
	
	public LinkedHashMap<String,Object> getIniFileContent(){
		return iniProperties;
	}
	
	/**
	 * Returns the value that is set for a given property
	 * 
	 * @param key
	 *            - property/key in the ini file
	 * @return - the value that is associated with the property. If property is
	 *         not found, then an empty string is returned.
	 */
	public String readValueFromProperty(String key) {

		if (key != null) {
			if (iniProperties.containsKey(key)) {
				Object value = iniProperties.get(key);
				// Flag-only entries and absent keys both give the empty string.
				if (value != NO_VALUE_PLACEHOLDER)
					return value.toString();
			}
		}
		return "";
	}

	/**
	 * @param property
	 * returns the last property that starts with a given letter sequence
	 */  
	public String findPropertyStartingWith(String property)
	{
	        // Keys are scanned in file order, so the last match wins; no match gives "".
	        String fullProperty = "";

	        for(String currentKey : iniProperties.keySet())             
	        {
	            if (currentKey.startsWith(property)){
	            	fullProperty = currentKey;
	            }
	        }
	    return fullProperty;
	}
	
	/**
	 * @param key
	 * Adds a new property without a value and writes the properties back to the file
	 */
	public boolean addNewProperty(String key) {
		return addUpdatePropertyAndValue(key, NO_VALUE_PLACEHOLDER);
	}
	
	/**
	 * @param oldProp
	 * @param newProp
	 */
	public boolean updateExistingProperty(String oldProp, String newProp) {
		if (!iniProperties.containsKey(oldProp)) {
			// Property the user is trying to modify does not exist
			return false;
		}
		
		// Iterate over ini file entries and replace desired entry if found
		LinkedHashMap<String,Object> updatedIniProperties = new LinkedHashMap<>();
		// Rebuilding the map keeps the renamed entry at the old key's position and value.
		for (Map.Entry<String, Object> entry : iniProperties.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (key.equals(oldProp)) {
				// Replace old entry for property
				updatedIniProperties.put(newProp, value);
			} else {
				updatedIniProperties.put(key, value);
			}
		}
		
		iniProperties = updatedIniProperties;
		return writeBacktoIni();
	}

	/**
	 * @param key
	 * @param value
	 * Adds or updates a property and value and writes the properties back to the file
	 */
	public boolean addUpdatePropertyAndValue(String key, Object value) {
        // A null key or value skips the update but still rewrites the file.
        if(key != null && value != null){
		    iniProperties.put(key, value);
         }
         return writeBacktoIni();
	}
	
	public boolean writeBacktoIni(){
		boolean successful = true;
		// The whole file is rewritten from the map, so blank lines and surrounding whitespace
		// dropped on reading do not come back.
		file = findIniFile();
		if (file != null && file.exists()) {
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
				for (Map.Entry<String, Object> entry : iniProperties.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value == NO_VALUE_PLACEHOLDER)
						bw.write(key);
					else 
						bw.write(key + "=" + value.toString());
					bw.newLine();
				}
			} catch (Exception e) {
				successful = false;
				cat.error("Unable to write to ini file", e);
			}
			return successful;
		}
		// Nothing is written if the launcher ini can no longer be found.
		return false;
	}


}
