/*
 * Holds a date read from a listing line together with the pattern it was read with, so the date
 * can be written back in its listed form or in another pattern. Whether the listed form had a year
 * is kept as a flag.
 */
package com.elrorio.inet.cookie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date read from a listing line by a {@link UnixListingParser}, with the
 * pattern of its form (with year or with time).
 */
class ParsedTimestamp {

	private final Date date;
	private final String format;
	private final boolean hasYear;

	ParsedTimestamp(UnixListingParser parser, Date date, String format, boolean hasYear) {
		this.date = date;
		this.format = format;
		this.hasYear = hasYear;
	}

	Date getDate() {
		return date;
	}

	/**
	 * Formats the date with the given pattern.
	 */
	String formatTime(String pattern) {
		// A new formatter is built on every call. Locale.US keeps month names in English, whatever
		// the default locale is.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	boolean hasYear() {
		return hasYear;
	}

	/**
	 * Returns the date in the form it had in the listing.
	 */
	public String toString() {
		// Uses the pattern stored when the date was read, so the text follows the listing's form.
		return formatTime(format);
	}
}
