/*
 * Sends MLST for one path through a CommandSource and turns the first usable facts line of the
 * reply into a FileEntry.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the facts of one remote file with MLST.
 */
public class FileInfoReader {

	private CommandSource source;
	private String path;

	public void setCommandSource(CommandSource source) {
		this.source = source;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Asks the server for the facts of the path.
	 *
	 * @return the entry; its name is the path the server gives.
	 * @throws InetException if the server refuses or its reply holds no facts.
	 */
	public FileEntry read() throws InetException {
		// setCommandSource and setPath must both be called before read.
		String reply = source.sendCommand("MLST " + path);
		BufferedReader reader = new BufferedReader(new StringReader(reply));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// the facts line of the reply starts with a space
				if (line.startsWith(" ")) {
					// substring(1) drops the leading space before the facts. A line with no space
					// before a name gives null, and the search moves on to the next line.
					FileEntry entry = MachineListingParser.parseFacts(line.substring(1));
					if (entry != null) {
						return entry;
					}
				}
			}
		} catch (IOException e) {
			throw new InetException(e.getMessage(), e);
		}
		// Reached only when no line gave an entry; the message carries the whole reply.
		throw new InetException("No facts in reply: " + reply);
	}
}
