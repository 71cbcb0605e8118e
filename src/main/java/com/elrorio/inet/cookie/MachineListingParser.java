/*
 * Turns machine-listing lines into FileEntry objects by splitting each line at its first space
 * into a fact list and a name. parseLines runs parseFacts on every line and filters the result,
 * while FileInfoReader calls parseFacts directly and gets no filtering. Every entry gets the
 * shared PARSER as its reader, so its date is parsed from the modify fact only when
 * getLastModified first asks.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parser for machine listings (MLSD, MLST): lines of
 * <code>fact=value;fact=value; name</code>.
 */
public class MachineListingParser implements ListingParser {

	/**
	 * Holds no state, so one instance serves as the date reader of every entry made here.
	 */
	private static final MachineListingParser PARSER = new MachineListingParser();

	/**
	 * Parses a machine listing; the entries of the directory itself and of its
	 * parent are left out.
	 */
	public Enumeration parseLines(BufferedReader buf) throws IOException {
		Vector v = new Vector();
		String line;
		while ((line = buf.readLine()) != null) {
			FileEntry entry = parseFacts(line);
			if (entry != null) {
				// The facts are read a second time because the entry keeps no type text. The type
				// comparison ignores case, so CDIR is skipped as well.
				String type = (String) readFacts(line).get("type");
				if (!"cdir".equalsIgnoreCase(type) && !"pdir".equalsIgnoreCase(type)) {
					v.addElement(entry);
				}
			}
		}
		return v.elements();
	}

	/**
	 * Parses the modify fact of the entry's line.
	 */
	public Date parseDate(FileEntry entry) throws ParseException {
		String modify = (String) readFacts(entry.getRaw()).get("modify");
		if (modify == null) {
			return null;
		}
		// A new format on each call means no SimpleDateFormat is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The value is read as GMT; the pattern covers 14 digits: year, month, day, hour, minute
		// and second.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// drop the fraction of a second
		return format.parse(modify.length() > 14 ? modify.substring(0, 14) : modify);
	}

	/**
	 * Parses one line of facts.
	 *
	 * @return the entry, or null if the line holds no name.
	 */
	static FileEntry parseFacts(String line) {
		// The name is everything after the first space, so names with spaces stay whole:
		// "type=file;size=3; my file" names "my file".
		int space = line.indexOf(' ');
		if (space < 0) {
			return null;
		}
		Map facts = readFacts(line);
		String type = (String) facts.get("type");
		String size = (String) facts.get("size");
		String perm = (String) facts.get("unix.mode");
		// unix.mode wins over perm when both are present.
		if (perm == null) {
			perm = (String) facts.get("perm");
		}
		type = type == null ? "" : type.toLowerCase();
		// Types are compared in lower case, so Dir, CDIR and pdir all mark a directory.
		boolean dir = type.equals("dir") || type.equals("cdir") || type.equals("pdir");
		// a link is typed like "OS.unix=slink:target"
		boolean link = type.startsWith("os.unix=") && type.indexOf("link") > 0;
		// The target is cut from the original-case type value, after its first colon:
		// OS.unix=slink:/Data gives /Data.
		String target = link && type.indexOf(':') > 0 ? ((String) facts.get("type")).substring(type.indexOf(':') + 1) : null;
		// A missing size becomes 0. A size that is not a decimal number makes Long.parseLong throw
		// NumberFormatException out of this method. Dates stay null for the reader to parse, and
		// hasYear is always true.
		FileEntry entry = new FileEntry(line.substring(space + 1), size == null ? 0 : Long.parseLong(size),
				(String) facts.get("unix.owner"), (String) facts.get("unix.group"), perm, null, null, dir,
				link, target, 0, line, true);
		entry.setReader(PARSER);
		return entry;
	}

	/**
	 * Reads the facts before the first space, with their names in lower case.
	 */
	private static Map readFacts(String line) {
		// Only the text before the first space is read, split at semicolons. A token with no "="
		// or starting with one is skipped, and a repeated fact name replaces the earlier value.
		// For example, "Type=dir;Size=0; docs" gives type=dir and size=0.
		Map facts = new HashMap();
		int space = line.indexOf(' ');
		StringTokenizer tok = new StringTokenizer(space < 0 ? line : line.substring(0, space), ";");
		while (tok.hasMoreTokens()) {
			String fact = tok.nextToken();
			int eq = fact.indexOf('=');
			if (eq > 0) {
				facts.put(fact.substring(0, eq).toLowerCase(), fact.substring(eq + 1));
			}
		}
		return facts;
	}
}
