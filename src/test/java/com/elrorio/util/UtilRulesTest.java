/*
 * Checks small utility rules one test at a time: the Assert guards, ByteString search and
 * building, ByteTokenizer modes, LineReader, Signal, TimeSpan, WildcardPattern, and the licence
 * gate with the test grant removed.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.compression.ZipArchiver;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class UtilRulesTest {

    @Test
    void assertChecks() {
        // Equal values pass notLessThan, and a value below the bound makes atLeast throw
        // IllegalArgumentException with the given text; only assertTrue throws
        // IllegalStateException.
        Assert.notLessThan(0, 0, "m");
        Assert.greaterThan(1, 0, "m");
        assertEquals("neg", assertThrows(IllegalArgumentException.class, () -> Assert.atLeast(-1, 0, "neg")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> Assert.greaterThan(0, 0, "m"));
        assertThrows(IllegalArgumentException.class, () -> Assert.notNull(null));
        assertThrows(IllegalStateException.class, () -> Assert.assertTrue(false, "m"));
    }

    private static List<String> tokens(ByteTokenizer tokenizer) {
        List<String> list = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            list.add(tokenizer.nextToken().toString());
        }
        return list;
    }

    @Test
    void byteStringAndTokenizer() throws Exception {
        ByteString s = new ByteString("Name: a; b=1".getBytes());
        // In "Name: a; b=1" the colon is at index 4 and "; " at 7; substring(6, 7) stops before
        // index 7, giving just "a".
        assertEquals(4, s.indexOf((byte) ':'));
        assertEquals(7, s.indexOf("; ", "US-ASCII"));
        assertEquals(-1, s.indexOf("x".getBytes()));
        assertTrue(s.substring(6).startsWith("a;", "US-ASCII"));
        assertEquals("a", s.substring(6, 7).toString("US-ASCII"));
        ByteString b = new ByteString();
        b.append(s.substring(0, 4));
        b.append('=');
        // "é" is appended as its two UTF-8 bytes, so the result must equal the UTF-8 bytes of
        // "Name=é".
        b.append("é", "UTF-8");
        assertArrayEquals("Name=é".getBytes("UTF-8"), b.toByteArray());

        // a set of single bytes: runs of delimiters end one token
        assertEquals(List.of("a", " b", "c"), tokens(new ByteTokenizer(new ByteString("a;; b;c;".getBytes()), ";".getBytes())));
        // one sequence: every token, empty ones too, but none after a trailing delimiter
        assertEquals(List.of("", "p1", "p2"),
            tokens(new ByteTokenizer(new ByteString("--b\r\np1--b\r\np2--b\r\n".getBytes()), "--b\r\n".getBytes(), true, false)));
        // With the last flag set, the delimiter itself comes back as a token between "x" and "y".
        assertEquals(List.of("x", "\r\n", "y"), tokens(new ByteTokenizer(new ByteString("x\r\ny".getBytes()), "\r\n".getBytes(), true, true)));
    }

    @Test
    void lineReaderReadsNoFurtherThanTheLine() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream("HTTP/1.0 200 OK\r\nbody".getBytes());
        // LineReader stops right after the line end, so "body" stays in the stream; once the
        // stream is drained, readLine returns null.
        assertEquals("HTTP/1.0 200 OK", new LineReader(in).readLine());
        assertEquals("body", new String(in.readAllBytes()));
        assertNull(new LineReader(in).readLine());
    }

    @Test
    void signalWakesWaiters() throws Exception {
        Signal signal = new Signal(false);
        // Nothing sets the signal within 20, so awaitSet returns false; a set from another thread
        // then wakes the second wait.
        assertFalse(signal.awaitSet(20));
        new Thread(() -> signal.set(true)).start();
        assertTrue(signal.awaitSet(5000));
        signal.release();
        assertTrue(signal.isCleared());
    }

    @Test
    void timeSpanAndWildcard() {
        TimeSpan span = TimeSpan.of(5);
        // of takes seconds, so 5 gives 5000 ms.
        assertEquals(5000, span.toMillis());
        assertEquals("5 seconds", span.toString());
        // "|" separates alternatives and the whole name must match: "abcd" is too long for "a?c",
        // and "notes.txt.bak" does not end in ".txt".
        WildcardPattern pattern = new WildcardPattern("*.txt|a?c");
        assertTrue(pattern.matches("notes.txt"));
        assertTrue(pattern.matches("abc"));
        assertFalse(pattern.matches("abcd"));
        assertFalse(pattern.matches("notes.txt.bak"));
    }

    @Test
    void licenceGateRefusesWithoutTheTestGrant() {
        // The grant is a static shared by every test in the JVM, so it is saved here and restored
        // in finally.
        boolean granted = LicenseChecker.granted;
        LicenseChecker.granted = false;
        try {
            LicenseChecker checker = new LicenseChecker();
            assertFalse(checker.isValid());
            assertEquals("No licence is installed.", checker.getMessage());
            // Without the grant, creating a ZipArchiver throws with the checker's message.
            RuntimeException e = assertThrows(RuntimeException.class, ZipArchiver::new);
            assertEquals("No licence is installed.", e.getMessage());
        } finally {
            LicenseChecker.granted = granted;
        }
    }
}
