/*
 * Turns a Windows directory listing into FileEntry objects and parses their date and time on
 * demand. Each line is split into date, time, either a size or a directory marker, and the rest as
 * the name. Lines that cannot be split this way are skipped.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parser for Windows listings: <code>date time &lt;DIR&gt;|size name</code>,
 * e.g. <code>01-15-24  10:30AM  &lt;DIR&gt;  docs</code>.
 */
public class WindowsListingParser implements ListingParser {

	/**
	 * Parses a file directory listing.
	 */
	public Enumeration parseLines(BufferedReader buf) throws IOException {
		Vector v = new Vector();
		String line;
		while ((line = buf.readLine()) != null) {
			FileEntry entry = parseLine(line);
			if (entry != null) {
				v.addElement(entry);
			}
		}
		return v.elements();
	}

	/**
	 * Parses the date and time of the entry (12 or 24 hour clock).
	 */
	public Date parseDate(FileEntry entry) throws ParseException {
		String text = entry.getDate() + " " + entry.getTime();
		try {
			// The 12-hour form such as "10:30AM" is tried first. A 24-hour time such as "22:30"
			// fails it and is read by the second pattern. If both fail, the exception reaches the
			// caller.
			return new SimpleDateFormat("MM-dd-yy hh:mma", Locale.US).parse(text);
		} catch (ParseException pe) {
			return new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US).parse(text);
		}
	}

	private FileEntry parseLine(String line) {
		StringTokenizer tok = new StringTokenizer(line);
		// Fewer than four tokens cannot hold date, time, size and name, so such lines are skipped.
		if (tok.countTokens() < 4) {
			return null;
		}
		String date = tok.nextToken();
		String time = tok.nextToken();
		String sizeOrDir = tok.nextToken();
		// An empty delimiter set returns the rest of the line as one token. Names with spaces stay
		// whole, and the trim removes the leading gap.
		String rest = tok.nextToken("").trim();
		// Directories keep a size of 0.
		boolean dir = sizeOrDir.equalsIgnoreCase("<DIR>");
		long size = 0;
		try {
			if (!dir) {
				// A size that is not a number means the line is not an entry, so it is skipped.
				size = Long.parseLong(sizeOrDir);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		FileEntry entry = new FileEntry(rest, size, null, null, null, null, time, dir, false, null, 0, line, true);
		entry.setDate(date);
		entry.setReader(this);
		return entry;
	}
}
