/*
 * Reads a cookie file line by line into an Enumeration of FileEntry objects and parses the expiry
 * dates those entries carry. readCookies discards the first line and splits every later line on
 * fieldSeparator. Lines that yield at least ten fields become CookieLine objects, and each is
 * converted to a FileEntry that is handed this reader through setReader. Any exception on that
 * path is passed through Exceptions.wrap and rethrown. Date parsing tries each pattern in formats
 * in order and returns null when none fits.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.Exceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class NetscapeCookieReader implements ListingParser {

    /**
     * The order matters, since parseDate returns the result of the first pattern that parses.
     */
    private static final String[] formats = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    /**
     * String.split treats this as a regular expression, so any regex metacharacters in it take
     * effect.
     */
    private static final String fieldSeparator = xorDecode(toXorChars(""));

    public Enumeration readCookies(BufferedReader reader) throws IOException {
        try {
            skipHeader(reader);
            List fileCookies = readLines(reader);
            return toCookies(fileCookies).elements();
        } catch (Exception e) {
            // Every exception, including an IOException from the reader, goes through
            // Exceptions.wrap before it is rethrown.
            throw Exceptions.wrap(e);
        }
    }

    /**
     * Reads a cookie file, as {@link #readCookies} does.
     */
    public Enumeration parseLines(BufferedReader reader) throws IOException {
        return readCookies(reader);
    }

    /**
     * Parses the expiry of a cookie entry, as {@link #parseExpiry} does.
     */
    public Date parseDate(FileEntry entry) throws ParseException {
        return parseExpiry(entry);
    }

    public Date parseDate(String value) throws ParseException {
        for (int i = 0; i < formats.length; i++) {
            try {
                return parseWithPattern(value, formats[i]);
            } catch (Exception e) { /* try the next format */ }
        }

        // Returning null instead of throwing means callers must check the result when no pattern
        // fits.
        return null;
    }

    public Date parseExpiry(FileEntry entry) throws ParseException {
        return parseDate(entry.getExpiry());
    }

    private void skipHeader(BufferedReader reader) throws IOException {
        // The first line is thrown away whatever it holds; on an empty reader readLine just
        // returns null.
        reader.readLine();
    }

    private List readLines(BufferedReader reader) throws IOException {
        List cookies = new LinkedList();

        String line;
        while ((line = reader.readLine()) != null) {
            CookieLine entry = parseLine(line);
            if (entry != null) {
                cookies.add(entry);
            }
        }

        return cookies;
    }

    private CookieLine parseLine(String line) {
        // String.split drops trailing empty strings, so a line whose last fields are empty can
        // count fewer than ten and be skipped; fields past the tenth reach CookieLine only inside
        // the full line.
        String[] sections = line.split(fieldSeparator);
        // a blank or comment line, or one with fewer fields, holds no cookie
        if (sections.length < 10) {
            return null;
        }

        return new CookieLine(
                line,
                sections[0], sections[1], sections[2],
                sections[3], sections[4], sections[5],
                sections[6], sections[7], sections[8],
                sections[9]
        );
    }

    private Vector toCookies(List cookies) {
        Vector out = new Vector();
        for (Iterator i = cookies.iterator(); i.hasNext();) {
            CookieLine line = (CookieLine) i.next();
            FileEntry entry = line.toFileEntry();
            // Each entry is given this reader through setReader.
            entry.setReader(this);
            out.add(entry);
        }

        return out;
    }

    private Date parseWithPattern(String value, String pattern) throws Exception {
        // A new formatter is built on each call.
        DateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.parse(value);
    }

    // Single-character strings get an extra mask before the keyed XOR pass.
    private static char[] toXorChars(String s) {
        char[] out = s.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0xc;
        }
        return out;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x18;
                    break;
                case 1:
                    mask = 0xe;
                    break;
                case 2:
                    mask = 0x12;
                    break;
                case 3:
                    mask = 0x7a;
                    break;
                default:
                    mask = 0xc;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
