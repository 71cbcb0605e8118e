/*
 * Turns a VMS directory listing into FileEntry objects, one per file line, and later parses the
 * date and time those entries keep as text. Lines are read one at a time. A name standing alone is
 * joined to the next line before the line is split into tokens. Lines that do not match the
 * expected shape are dropped, so header and total lines produce no entry.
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
 * Parser for VMS listings: <code>NAME.TYPE;version used/allocated date time
 * [group,owner] (permissions)</code>; a long name may stand alone on its line.
 */
public class VmsListingParser implements ListingParser {

	/**
	 * Sizes are reported in blocks, so the size is the used block count times this. For example,
	 * "12/18" gives 12 * 512 = 6144 bytes.
	 */
	private static final int BLOCK_SIZE = 512;

	/**
	 * Parses a file directory listing; header and total lines are skipped.
	 */
	public Enumeration parseLines(BufferedReader buf) throws IOException {
		Vector v = new Vector();
		String line;
		while ((line = buf.readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(line);
			// A single token containing ';' after its first character is taken as a name whose
			// facts are on the next line.
			if (tok.countTokens() == 1 && line.indexOf(';') > 0) {
				// the name stands alone, the facts follow on the next line
				String next = buf.readLine();
				// If the listing ends right after a lone name, reading stops and that name gives
				// no entry.
				if (next == null) {
					break;
				}
				line = line.trim() + " " + next.trim();
			}
			FileEntry entry = parseLine(line);
			if (entry != null) {
				v.addElement(entry);
			}
		}
		return v.elements();
	}

	/**
	 * Parses the date and time of the entry (with or without seconds).
	 */
	public Date parseDate(FileEntry entry) throws ParseException {
		String text = entry.getDate() + " " + entry.getTime();
		try {
			// The form with seconds is tried first. For example, "15-JAN-2024 10:30" fails it and
			// is then read by the pattern without seconds. If both fail, the second ParseException
			// reaches the caller.
			return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException pe) {
			return new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).parse(text);
		}
	}

	private FileEntry parseLine(String line) {
		StringTokenizer tok = new StringTokenizer(line);
		// Fewer than four tokens cannot hold name, blocks, date and time, so such lines are
		// skipped.
		if (tok.countTokens() < 4) {
			return null;
		}
		String name = tok.nextToken();
		int version = name.lastIndexOf(';');
		// A name without ';', or one starting with it, is not a file line.
		if (version <= 0) {
			return null;
		}
		name = name.substring(0, version);
		// The check is case-insensitive. For example, "docs.dir;1" becomes the directory "docs".
		boolean dir = name.toUpperCase().endsWith(".DIR");
		if (dir) {
			name = name.substring(0, name.length() - 4);
		}
		String blocks = tok.nextToken();
		int slash = blocks.indexOf('/');
		long size;
		try {
			// Only the used count before '/' is taken. A non-numeric count means the line is
			// skipped.
			size = Long.parseLong(slash < 0 ? blocks : blocks.substring(0, slash)) * BLOCK_SIZE;
		} catch (NumberFormatException e) {
			return null;
		}
		String date = tok.nextToken();
		String time = tok.nextToken();
		String user = null;
		String group = null;
		String permissions = null;
		while (tok.hasMoreTokens()) {
			String t = tok.nextToken();
			// Only a single token in brackets is read, so an owner written with spaces inside the
			// brackets is ignored. "[STAFF,JOE]" gives group STAFF and user JOE. Without a comma,
			// comma is -1, so the group is null and the whole text becomes the user.
			if (t.startsWith("[") && t.endsWith("]")) {
				String owner = t.substring(1, t.length() - 1);
				int comma = owner.indexOf(',');
				group = comma < 0 ? null : owner.substring(0, comma);
				user = owner.substring(comma + 1);
			} else if (t.startsWith("(")) {
				// Kept with its parentheses, as listed. A later token of this kind replaces an
				// earlier one.
				permissions = t;
			}
		}
		FileEntry entry = new FileEntry(name, size, user, group, permissions, null, time, dir, false, null, 0,
				line, true);
		// The date is stored as the raw listed text. It becomes a Date only through parseDate.
		entry.setDate(date);
		entry.setReader(this);
		return entry;
	}
}
