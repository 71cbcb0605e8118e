/*
 * Sends FEAT through the CommandSource set beforehand and keeps only the indented lines of the
 * reply as features.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Reads the features a server lists in its reply to FEAT.
 */
public class FeatureListReader {

	private CommandSource source;

	public void setCommandSource(CommandSource source) {
		this.source = source;
	}

	/**
	 * Asks the server for its features.
	 *
	 * @return the feature lines, trimmed; none if the server lists none.
	 */
	public Object[] readFeatures() throws InetException {
		Vector features = new Vector();
		// setCommandSource must have been called first; the reply comes back as one string and is
		// read line by line.
		BufferedReader reader = new BufferedReader(new StringReader(source.sendCommand("FEAT")));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// the feature lines of the reply start with a space
				if (line.startsWith(" ")) {
					// Trimming drops the leading space, so a line " MDTM" becomes "MDTM". The
					// opening and closing status lines have no leading space and are skipped.
					features.addElement(line.trim());
				}
			}
		} catch (IOException e) {
			throw new InetException(e.getMessage(), e);
		}
		// The array holds Strings but is typed Object[]; if no line qualifies, it is empty, not
		// null.
		return features.toArray();
	}
}
