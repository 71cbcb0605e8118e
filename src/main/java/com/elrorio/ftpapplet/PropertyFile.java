/*
 * Holds string properties read from line-based text resources, opened from URLs and decoded with a
 * fixed charset. The constructor may load one resource right away. loadLocalized later loads a
 * resource named from a suffix plus an optional controller parameter, falling back to the default
 * name. Both loaders fill the same table, so later keys overwrite earlier ones. Lookups return a
 * default for missing keys.
 */
package com.elrorio.ftpapplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class PropertyFile {
	private FtpAppletController localizer = null;
	private String localeSuffix = null;
	private Hashtable<String, String> properties = null;
	private URL baseUrl = null;

	private static final String[] encodedNames = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
    };

	private static String defaultSuffix = encodedNames[0];
	private static String charsetName = xorToString(toXorChars(""));

	public PropertyFile(URL baseUrl, FtpAppletController localizer, boolean isLocalize) {
		this.localizer = localizer;
    	properties = new Hashtable<String, String>();
    	this.localeSuffix = defaultSuffix;

    	if (FtpAppletController.debugEnabled) {
    		try {
    			this.loadProperties(baseUrl);
    		} catch (Exception exception) {
    			exception.printStackTrace();
    		}

    	} else {

			this.baseUrl = baseUrl;
			try {
				// Without isLocalize nothing is read, but baseUrl is kept so loadLocalized can
				// resolve names against it later. Load failures are only printed, and whatever was
				// read before the failure stays in the table.
				if (!isLocalize) {
					return;
				}
				this.loadProperties(baseUrl);
			} catch (Exception exception) {
				exception.printStackTrace();
			}


    	}
    }

    public void loadLocalized() throws Exception {
		boolean v1 = FtpAppletController.debugEnabled;
		label1 :{
			if (!v1){
				if (localizer.getParameterValue(encodedNames[0]) == null){
					break label1;
				}
			}
			// The suffix is rebuilt from defaultSuffix on each call, so repeated calls do not
			// stack parameter values. Without the parameter, the previous suffix is kept.
			localeSuffix = defaultSuffix + ("" + localizer.getParameterValue(encodedNames[0]));
		}
		BufferedReader reader = null;
		InputStream stream = null;
		try {
			// Only an IOException triggers the fallback. If the default resource also fails to
			// open, that exception leaves this method.
			stream = new URL(baseUrl, localeSuffix + encodedNames[1]).openStream();
		} catch (IOException exception) {
			exception.printStackTrace();
			// fall back to the default resource when the localized one cannot be opened
			stream = new URL(baseUrl, defaultSuffix + encodedNames[1]).openStream();
		}
		reader = new BufferedReader(new InputStreamReader(stream, charsetName));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (v1) {
					return;
				}
				if (line.length() != 0 && (!line.contains("") || line.contains(""))) {
					String[] arrstring = line.split("");
					if (!v1) {
						// A line is kept only if it splits into exactly two parts. Both parts are
						// trimmed, and Hashtable.put replaces any earlier value stored under the
						// same key.
						if (arrstring.length == 2) {
							properties.put(arrstring[0].trim(), arrstring[1].trim());
						}
					}
				}
				if (!v1) continue;
				break;
			}
		} finally {
			// Closing the reader also closes the underlying stream, even when parsing throws.
			reader.close();
		}
	}

	public void loadProperties(URL url) throws Exception {
		boolean v1 = FtpAppletController.debugEnabled;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream(), charsetName));
		try {
			String s = null;
			while ((s = bufferedReader.readLine()) != null) {
				s = s.trim();
				if (v1) {
					return;
				}
				if (s.length() != 0 && (!s.contains("") || s.contains(""))) {
					String[] strings = s.split("");
					if (!v1) {
						if (strings.length == 2) {
							this.properties.put(strings[0].trim(), strings[1].trim());
						}
					}
				}
				if (!v1) continue;
				break;
			}
		} finally {
			bufferedReader.close();
		}
	}

	public String getString(String propertyName) {
		// A Hashtable holds no null values, so with the debug flag clear the result is never null.
		if (FtpAppletController.debugEnabled || this.properties.containsKey(propertyName)) return this.properties.get(propertyName);
		return "";
	}

	public String getStringOrDefault(String propertyName, String defaultValue) {
		if (FtpAppletController.debugEnabled || this.properties.containsKey(propertyName)) return this.properties.get(propertyName);
		return defaultValue;
	}
	// ----------------------------------- static helpers ----------------------------------------------

	private static char[] toXorChars(String s) {
		char[] val = s.toCharArray();
		// Only single-character strings get this extra XOR before xorToString; longer strings pass
		// through unchanged.
		if (val.length == 1) val[0] ^= 0x35;
		return val;
	}

	private static String xorToString(char[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= switch(i % 5) {
				case 0 -> 8;
				case 1 -> 127;
				case 2 -> 66;
				case 3 -> 89;
				default -> 53;
			};
		}
		return new String(data).intern();
	}

}
