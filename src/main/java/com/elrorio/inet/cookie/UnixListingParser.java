/*
 * Parses Unix-style listing lines into FileEntry objects by reading fields char by char from a
 * StringReader: permissions, a skipped link count, user, group, a numeric size, a month, day and
 * year-or-time date, then a name and, for links, a target. readDate builds a Calendar using the
 * month index from monthNames and records whether a year was present; that flag reaches the entry
 * through ParsedTimestamp. parseDateInZone and parseTimestamp turn stored strings back into Dates,
 * and adjustFutureYear moves any result later than now into the previous year. Patterns and
 * messages come from the dateFormats table, which is built at class load.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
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

public class UnixListingParser implements ListingParser {

	/**
	 * Read only by isMonthAbbrev; setLocale replaces it.
	 */
	private Locale locale = Locale.US;

	/**
	 * Loop bound when isMonthAbbrev formats each month.
	 */
	private static final int MONTHS_PER_YEAR = 12;
	private static final int DAYS_PER_WEEK = 7;
	private static final String[] dateFormats = {
			xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")) };

	/**
	 * Upper-case month names; the index is the Calendar month.
	 */
	private static final String[] monthNames = { xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
			xorDecode(xorToChars("")) };

	/**
	 * Parses a file directory listing.
	 */
	public Enumeration parseLines(BufferedReader buf) throws IOException {

		// Lines that parseLine rejects, or that fail while being read, come back as null and are
		// left out.
		Vector v = new Vector();
		String line = "";
		while ((line = buf.readLine()) != null) {
			FileEntry entry = parseLine(line);
			if (entry != null)
				v.addElement(entry);
		}

		return v.elements();
	}

	/**
	 * Parses the date applicable for the FileEntry for a specific Zone and locale.
	 */
	public Date parseDateInZone(FileEntry entry, TimeZone zone, Locale locale) throws ParseException {
		Date lastModified;
		SimpleDateFormat dateFormat = null;

		try {
			if (locale != null) {
				dateFormat = new SimpleDateFormat(dateFormats[6], locale);
			} else {
				dateFormat = new SimpleDateFormat(dateFormats[6], Locale.US);
			}
			if (zone != null) {
				dateFormat.setTimeZone(zone);
			}
			lastModified = dateFormat.parse(entry.getDate() + " " + entry.getTime()); //$NON-NLS-1$
			// The year is forced to the current one and then checked against now. For example, a
			// listing dated December 20, parsed on March 5, lands in the future and moves back one
			// year. gc still holds the parsed fields, which adjustFutureYear relies on.
			GregorianCalendar gc = new GregorianCalendar();
			int currentYear = gc.get(Calendar.YEAR);
			gc.setTime(lastModified);
			gc.set(Calendar.YEAR, currentYear);
			lastModified = gc.getTime();
			lastModified = adjustFutureYear(lastModified, gc, currentYear);
			return lastModified;
		} catch (ParseException pe) {
			// The fallback does no year adjustment, and a second ParseException reaches the
			// caller.
			if (locale != null) {
				dateFormat = new SimpleDateFormat(dateFormats[5], locale);
			} else {
				dateFormat = new SimpleDateFormat(dateFormats[5], Locale.US);
			}
			if (zone != null) {
				dateFormat.setTimeZone(zone);
			}

			lastModified = dateFormat.parse(entry.getDate() + " " + entry.getTime());
		}
		return lastModified;

	}

	/**
	 * Adjusts the date given.
	 * 
	 * @param date    date to be adjusted.
	 * @param year    year; one less is used when the month of the date lies
	 *                after the current month.
	 * @return Date adjusted properly.
	 */
	private Date adjustDate(Date date, int year) {
		// The year passed in is used, not the date's own year. A November date checked in February
		// gets year - 1; a date whose month is the same as now or earlier is returned unchanged.
		Calendar today = Calendar.getInstance();
		Date now = new Date();
		today.setTime(now);

		Calendar dirCalendar = Calendar.getInstance();
		dirCalendar.setTime(date);

		if (dirCalendar.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
			dirCalendar.set(Calendar.YEAR, year - 1);
		} else
			return date;
		return dirCalendar.getTime();
	}

	/**
	 * Adjusts the year if it falls in future.
	 * 
	 * @param date             Date to be adjusted
	 * @param calendar         Calendar instance
	 * @param year             the year currently set on the calendar.
	 * @return date adjusted.
	 */
	private Date adjustFutureYear(Date date, Calendar calendar, int year) {
		Calendar gc = Calendar.getInstance();
		Date now = new Date();
		gc.setTime(now);

		// see if this time is in the future (i.e., "2:11")
		// if so, it should be last year instead
		if (date.after(new Date())) {
			// Only the year changes on the caller's calendar, which must already hold date's
			// fields, so a time two hours ahead today becomes that time one year earlier.
			calendar.set(Calendar.YEAR, year - 1);
			date = calendar.getTime();
		}
		return date;
	}

	/**
	 * Parses the last-modified date of the entry.
	 * 
	 * @param entry the entry whose date is parsed.
	 * @return Date.
	 */
	public Date parseDate(FileEntry entry) throws ParseException {
		return parseDateInZone(entry, null, null);

	}

	private boolean isMonthLine(String line) {
		// Skips five tokens and accepts the sixth only if it is three letters long and names a
		// month; too few tokens throw NoSuchElementException, which yields false.
		try {
			StringTokenizer tok = new StringTokenizer(line);
			String month;
			// Skip the five fields before the month
			for (int i = 0; i < 5; i++)
				month = tok.nextToken();

			month = tok.nextToken();
			month = month.toLowerCase();
			int len = month.length();
			if ((len == 3) && isMonthAbbrev(month))
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isMonthAbbrev(String m) {
		Calendar cal = Calendar.getInstance();
		String mString = dateFormats[3];
		// The formatter is rebuilt on each call and uses the locale field; each month is formatted
		// and compared with m, ignoring case.
		SimpleDateFormat mf = new SimpleDateFormat(mString, locale);
		// Day 1 keeps set(MONTH) from rolling over; on the 31st, February would otherwise resolve
		// into March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < MONTHS_PER_YEAR; i++) {
			cal.set(Calendar.MONTH, i);
			String s = mf.format(cal.getTime());
			if (m.equalsIgnoreCase(s))
				return true;
		}
		return false;
	}

	private boolean hasFullFields(String line) {
		// Splits on spaces only, so tab-separated fields count as one token.
		StringTokenizer tok = new StringTokenizer(line, " ", false);
		int count = tok.countTokens();
		if (count < 8) {
			return false;
		}
		return true;
	}

	/**
	 * Parses a line of text.
	 */
	public FileEntry parseLine(String entry) {
		String permissions;
		String userName;
		String groupName;
		long filesize = 0;
		String fileName;
		String link;

		// Any failure, such as a bad number, an unknown month or early end of input, prints a
		// stack trace and returns null.
		try {
			if (!hasFullFields(entry))
				return null;

			StringReader sr = new StringReader(entry);
			permissions = readToken(sr);

			// Skip the link count
			readToken(sr);

			userName = readToken(sr);
			groupName = readToken(sr);
			filesize = readSize(sr);
			ParsedTimestamp ts = readDate(sr);
			// For a link, the name stops at the dateFormats[7] separator and the rest becomes the
			// link. Otherwise the name takes the whole remainder, so link finds the reader
			// exhausted. Only the single whitespace char after the time-or-year token has been
			// consumed, so any further leading spaces stay in the name.
			fileName = readName(sr, isLink(permissions));
			link = readName(sr, false);

			return new FileEntry(fileName, filesize, userName, groupName, permissions, ts.getDate(),
					ts.formatTime(dateFormats[2]), isDirectory(permissions),
					isLink(permissions), link, 0, entry, ts.hasYear());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private char readNonWhitespace(StringReader sr) throws Exception {
		int ch;
		while ((ch = sr.read()) != -1) {
			if (!Character.isWhitespace((char) ch)) {
				break;
			}
		}
		return (char) ch;
	}

	/**
	 * The terminating whitespace char is consumed with the token.
	 */
	private String readToken(StringReader sr) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(readNonWhitespace(sr));
		int ch;
		while ((ch = sr.read()) != -1) {
			if (Character.isWhitespace((char) ch)) {
				break;
			}
			sb.append((char) ch);
		}
		return sb.toString();
	}

	/**
	 * Throws if the line ends before whitespace follows the size; Long.parseLong rejects values
	 * such as "1.2K".
	 */
	private long readSize(StringReader sr) throws Exception {

		StringBuffer sb = new StringBuffer();
		sb.append(readNonWhitespace(sr));
		int ch;
		while ((ch = sr.read()) != -1) {
			if (Character.isWhitespace((char) ch)) {
				break;
			}
			sb.append((char) ch);
		}
		if (ch == -1) {
			throw new Exception(dateFormats[8]);
		}
		return Long.parseLong(sb.toString());
	}

	/**
	 * After each char is appended for a link, checks whether the buffer ends with the separator;
	 * if it does, the separator is cut off and reading stops just after it in the reader.
	 */
	private String readName(StringReader sr, boolean isLink) throws Exception {
		StringBuffer sb = new StringBuffer();
		int ch;
		while ((ch = sr.read()) != -1) {
			sb.append((char) ch);
			if (isLink) {
				int pos = sb.lastIndexOf(dateFormats[7]);
				if (pos != -1 && pos == sb.length() - dateFormats[7].length()) {
					sb.setLength(pos);
					break;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Starts from the current Calendar, so fields not set here keep present values. "Jan 5 2019"
	 * sets year 2019. "Jan 5 13:07" sets hour 13 and minute 7, keeps the current year, seconds and
	 * milliseconds, and marks hasyear false.
	 */
	private ParsedTimestamp readDate(StringReader sr) throws Exception {
		String month = readToken(sr); // Get the month token
		String day = readToken(sr);
		String yearOrTime = readToken(sr);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, monthIndex(month));
		cal.set(Calendar.DATE, Integer.parseInt(day));
		int colon = yearOrTime.indexOf(':');
		String hasyearFormat;
		boolean hasyear = true;
		if (colon == -1) {
			cal.set(Calendar.YEAR, Integer.parseInt(yearOrTime));
			hasyearFormat = dateFormats[0];
		} else {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yearOrTime.substring(0, colon)));
			cal.set(Calendar.MINUTE, Integer.parseInt(yearOrTime.substring(colon + 1)));
			hasyearFormat = dateFormats[1];
			hasyear = false;
		}
		return new ParsedTimestamp(this, cal.getTime(), hasyearFormat, hasyear);
	}

	/**
	 * Upper-cases the name and matches it exactly against monthNames, giving a zero-based Calendar
	 * month; an unknown name throws with dateFormats[4] plus the name.
	 */
	private int monthIndex(String monthName) throws Exception {
		String checkMonth = monthName.toUpperCase();
		for (int i = 0; i < monthNames.length; i++) {
			if (monthNames[i].equals(checkMonth)) {
				return i;
			}
		}
		throw new Exception(dateFormats[4] + checkMonth);
	}

	private boolean isDirectory(String permissions) {
		return (permissions.startsWith("")); //$NON-NLS-1$
	}

	private boolean isLink(String permissions) {
		return (permissions.startsWith("")); //$NON-NLS-1$
	}

	/**
	 * Parses a timestamp string, assuming the current year.
	 */
	public Date parseTimestamp(String timestamp) throws ParseException {
		Date lastModified;
		try {
			// Tries dateFormats[9] first and dateFormats[1] on failure. Both paths force the
			// current year and apply adjustFutureYear, and a second ParseException reaches the
			// caller.
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormats[9], Locale.US);
			Date parsed = dateFormat.parse(timestamp);
			Calendar c = Calendar.getInstance();
			c.setTime(parsed);
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			c.set(Calendar.YEAR, currentYear);
			lastModified = adjustFutureYear(c.getTime(), c, currentYear);
		} catch (ParseException pe) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormats[1], Locale.US);
			Date parsed = dateFormat.parse(timestamp);
			Calendar c = Calendar.getInstance();
			c.setTime(parsed);
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			c.set(Calendar.YEAR, currentYear);
			lastModified = adjustFutureYear(c.getTime(), c, currentYear);
		}
		return lastModified;
	}

	/**
	 * Sets the locale.
	 * 
	 * @param l Locale to be set.
	 */
	public void setLocale(Locale l) {
		this.locale = l;
	}


	/**
	 * XORs the char with 0x61 only when the array has exactly one char; longer arrays are returned
	 * unchanged.
	 */
	private static char[] xorToChars(String str) {

		char[] chars = str.toCharArray();

		if (chars.length == 1)
			chars[0] ^= 0x61;

		return chars;

	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 and returns the interned
	 * result, so the caller's array is changed.
	 */
	private static String xorDecode(char[] chars) {
		for (int x = 0, d = 0, len = chars.length; len > x; x++) {
			switch (d++ % 5) {

			case 0:
				chars[x] ^= (char) 0x24;
				break;

			case 1:
				chars[x] ^= (char) 0x22;
				break;

			case 2:
				chars[x] ^= (char) 0x62;
				break;

			case 3:
				chars[x] ^= (char) 0x3a;
				break;

			default:
				chars[x] ^= (char) 0x61;
				break;
			}
		}
		return new String(chars).intern();
	}

}
