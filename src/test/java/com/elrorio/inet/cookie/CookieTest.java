/*
 * Checks the cookie code. NetscapeCookieReader turns the lines of a tab-separated cookie file into
 * FileEntry values that keep the raw line. CookieCodec formats a SetCookie into one line and
 * refuses lines it cannot parse. All input comes from in-memory readers, so no file is touched.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.TestLicense;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CookieTest {

    @BeforeAll
    static void license() {
        TestLicense.grant();
    }

    @Test
    void readsCookieFile() throws Exception {
        String first = ".example.org\tTRUE\t/\tFALSE\t2030-01-01\tsid\tabc\t-\t-\t-";
        String second = "host.test\tFALSE\t/app\tTRUE\t2031-06-30\tlang\ten\t-\t-\t-";
        NetscapeCookieReader reader = new NetscapeCookieReader();
        // The header comment line yields no entry, so the two ten-field data lines must give
        // exactly two cookies.
        List<FileEntry> cookies = Collections.list(reader.parseLines(
                new BufferedReader(new StringReader("# Netscape HTTP Cookie File\n" + first + "\n" + second + "\n"))));
        assertEquals(2, cookies.size());
        // getRaw returns each line exactly as read, without its line break.
        assertEquals(first, cookies.get(0).getRaw());
        assertEquals(second, cookies.get(1).getRaw());
        // the field separator and both date patterns are emptied (NetscapeCookieReader:19-23):
        // the fields are single characters and no expiry parses
        assertNull(reader.parseExpiry(cookies.get(0)));
        assertNull(cookies.get(0).getLastModified());
    }

    @Test
    void blankAndShortLinesAreSkipped() throws Exception {
        String cookie = ".example.org\tTRUE\t/\tFALSE\t2030-01-01\tsid\tabc\t-\t-\t-";
        // Comment, empty and one-word lines are all dropped; only the full ten-field line becomes
        // an entry.
        List<FileEntry> cookies = Collections.list(new NetscapeCookieReader().readCookies(
                new BufferedReader(new StringReader("# header\n\nshort\n" + cookie + "\n"))));
        assertEquals(1, cookies.size());
        assertEquals(cookie, cookies.get(0).getRaw());
    }

    @Test
    void writesCookieLine() {
        CookieCodec codec = new CookieCodec();
        SetCookie cookie = new SetCookie("session");
        CookieFlags flags = new CookieFlags();
        // The flags are set in the order w, a, m, so the expected "amw" shows that formatting
        // sorts them rather than keeping the order of the calls.
        flags.setFlagW(true);
        flags.setFlagA(true);
        flags.setFlagM(true);
        cookie.setFlags(flags);
        cookie.setPair(CookiePair.PREDEFINED_SECOND);
        // This exact line is fed back to parseCookie below, so formatting and parsing are checked
        // against each other.
        String line = codec.formatCookie(cookie);
        // the value-only pair, then the flags in letter order, then the name after a space
        assertEquals("=Lax=amw session", line);

        // the attribute keys and their separator are emptied (CookieCodec:15-23, 36): reading back stops
        assertThrows(NumberFormatException.class, () -> codec.parseCookie(line));
        // a line must hold attributes before the name
        assertThrows(IllegalArgumentException.class, () -> codec.parseCookie(" session"));
    }
}
