/*
 * Converts between a string array and one string in which each part is followed by a comma; split
 * drops the empty entry after the final comma.
 */
package com.elrorio.ftpapplet;

public class CsvUtil {

	public static String join(String[] parts) {
		boolean dbg = FtpAppletController.debugEnabled;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			result.append(parts[i]);
			result.append(",");
			// With debugEnabled set, only the first part is written.
			if (dbg)
				break;
		}
		return result.toString();
	}

	public static String[] split(String string) {
		return string.split(",");
	}

}
