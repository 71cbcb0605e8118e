/*
 * Reads a directory listing line by line and turns each line with at least eight
 * whitespace-separated tokens into a FileEntry, returning the entries in reading order as an
 * enumeration. parseLine keeps the permissions, user, group, size, a two-token date, a
 * time-or-year token and a name rebuilt from the remaining tokens, and discards the link count.
 * The date methods later turn an entry's stored date and time back into a Date using patterns from
 * the shared dateFormats table: they try one pattern, fall back to another, and force the current
 * year when the first pattern matches.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parser for listings of the form <code>permissions links user group size
 * month day time_or_year name</code>.
 */
public class BasicListingParser implements ListingParser {

	/**
	 * Date patterns and default values used by this parser.
	 */
	private static final String[] dateFormats = {
			xorDecode("".toCharArray()),
			xorDecode("".toCharArray()),
			xorDecode("".toCharArray()),
			xorDecode("".toCharArray()) };

	/**
	 * Parses a file directory listing.
	 */
	public Enumeration parseLines(BufferedReader buf) throws IOException {
		
		// Lines that parseLine rejects come back as null and are skipped, so an empty reader
		// yields an empty enumeration.
		Vector directory = new Vector();
		String line = ""; //$NON-NLS-1$
		
		while ((line = buf.readLine()) != null) {
			FileEntry entry = parseLine( line);
			if (entry != null) {
				directory.add(entry);
			}
		}
		return directory.elements();
	}

	/**
	 * Parses the String Date representing the date format, Zone and locale.
	 */
	public Date parseDateInZone(FileEntry entry, TimeZone zone, Locale locale) throws ParseException {
		Date lastModified;
		SimpleDateFormat dateFormat = null;

		try {
			if (locale != null)
				dateFormat = new SimpleDateFormat(dateFormats[3], locale);
			else
				dateFormat = new SimpleDateFormat(dateFormats[3], Locale.US);
			if (zone != null)
				dateFormat.setTimeZone(zone);

			// Date and time are joined with one space, so the parsed text is the two date tokens
			// followed by the time-or-year token.
			lastModified = dateFormat.parse(entry.getDate() + " " + entry.getTime()); //$NON-NLS-1$

			// The parsed year is replaced by the clock's year at call time, so a match on the
			// first pattern is always reported in the current year.
			GregorianCalendar gc = new GregorianCalendar();
			int currentYear = gc.get(Calendar.YEAR);
			gc.setTime(lastModified);
			gc.set(Calendar.YEAR, currentYear);
			lastModified = gc.getTime();
			return lastModified;

		} catch (ParseException pe) {
			// Runs only if the first parse threw; a second ParseException is not caught and
			// reaches the caller, and this result keeps whatever year the parse produced.
			if (locale != null)
				dateFormat = new SimpleDateFormat(dateFormats[2], locale);
			else
				dateFormat = new SimpleDateFormat(dateFormats[2], Locale.US);
			if (zone != null)
				dateFormat.setTimeZone(zone);
			lastModified = dateFormat.parse(entry.getDate() + " " + entry.getTime()); //$NON-NLS-1$
		}
		return lastModified;
	}

	/**
	 * Parses the String date.
	 */
	public Date parseDate(FileEntry entry) throws ParseException {
		// Null zone and locale make the formatter use its default zone and Locale.US.
		return parseDateInZone(entry, null, null);
	}

	private FileEntry parseLine(String line) {
		StringTokenizer tok = new StringTokenizer(line);
		// Short lines, such as a one- or two-word summary line, return null and are dropped by
		// parseLines.
		if (tok.countTokens() < 8) {
			return null;
		}
		FileEntry thisEntry = new FileEntry("", line, this); //$NON-NLS-1$
		thisEntry.setPermissions(tok.nextToken());
		tok.nextToken(); // link count
		thisEntry.setUser(tok.nextToken());
		thisEntry.setGroup(tok.nextToken());
		thisEntry.setFilesize(tok.nextToken());
		// The sixth and seventh tokens are stored together, for example "Mar 14".
		String date = tok.nextToken();
		date += (" " + tok.nextToken()); //$NON-NLS-1$
		thisEntry.setDate(date);
		String nextTok = tok.nextToken();
		if (nextTok.indexOf("") != -1) { //$NON-NLS-1$
			thisEntry.setTime(nextTok);
		} else {
			thisEntry.setTime(dateFormats[1]);
		}
		// Remaining tokens are rejoined with single spaces, so a name with a run of spaces, such
		// as "a  b", comes back as "a b"; with exactly eight tokens the name is empty.
		StringBuffer sb = new StringBuffer();
		while (tok.hasMoreTokens()) {
			sb.append(tok.nextToken());
			if (tok.hasMoreTokens()) {
				sb.append(" "); //$NON-NLS-1$
			}
		}
		thisEntry.setFilename(sb.toString());
		return thisEntry;
	}

	/**
	 * The year from the pattern is overwritten with the current year; a ParseException from the
	 * format reaches the caller.
	 */
	public Date parseTimestamp( String timestamp) throws ParseException {
		Date lastModified = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				dateFormats[0], Locale.US);
		lastModified = dateFormat.parse(timestamp);
		Calendar c = Calendar.getInstance();
		c.setTime(lastModified);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		c.set(Calendar.YEAR, currentYear);
		lastModified = c.getTime();
		return lastModified;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 and returns the interned
	 * result, so the caller's array is changed.
	 */
	private static String xorDecode(char[] chars) {
		for (int x = 0, d = 0, len = chars.length; len > x; x++) {
			switch (d++ % 5) {

			case 0:
				chars[x] ^= (char) 0x10;
				break;

			case 1:
				chars[x] ^= (char) 0x10;
				break;

			case 2:
				chars[x] ^= (char) 0x76;
				break;

			case 3:
				chars[x] ^= (char) 0x3d;
				break;

			default:
				chars[x] ^= (char) 0x68;
				break;
			}
		}
		return new String(chars).intern();
	}

}
