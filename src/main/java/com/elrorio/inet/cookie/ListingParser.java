package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Reads text lines into {@link FileEntry} objects and gives the date of an
 * entry it made.
 */
public interface ListingParser {

	/**
	 * Reads all lines of the reader.
	 *
	 * @return the entries, one {@link FileEntry} per line that could be read.
	 */
	Enumeration parseLines(BufferedReader reader) throws IOException;

	/**
	 * Parses the date of an entry.
	 */
	Date parseDate(FileEntry entry) throws ParseException;
}
