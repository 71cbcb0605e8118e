/*
 * Exercises ParameterizedHeader and MimeEntity: headers whose parameter names ignore case, folding
 * and encoded words for non-ASCII text, decoding of encoded words, and how an entity serializes
 * parsed and changed content. Several cases assert that a path ends in a HeaderException and check
 * its cause.
 */
package com.elrorio.inet.header;

import com.elrorio.util.TestLicense;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.UnsupportedEncodingException;

import static org.junit.jupiter.api.Assertions.*;

class MimeTest {

    /**
     * Grants the licence once, before any test in the class builds a header.
     */
    @BeforeAll
    static void licence() {
        TestLicense.grant();
    }

    @Test
    void buildsHeaderWithParameters() throws Exception {
        ParameterizedHeader h = new ParameterizedHeader("Content-Disposition", "attachment");
        h.addParameter("filename", "my report.pdf");
        h.addParameter("size", "10");
        // Names compare without case: SIZE replaces size and keeps the new spelling and value.
        h.addParameter("SIZE", "12");
        assertEquals("attachment", h.getValue());
        assertEquals("my report.pdf", h.getParameter("Filename").getValue());
        assertEquals("12", h.getParameter("size").getValue());
        String line = h.toString();
        // A value containing a space is quoted, while a plain value such as 12 is written bare.
        assertTrue(line.contains("filename=\"my report.pdf\""), line);
        assertTrue(line.contains("SIZE=12") && !line.contains("size=10"), line);
    }

    @Test
    void longHeaderIsFoldedOnEveryCall() throws Exception {
        // Forty words make a value long enough to need folding.
        ParameterizedHeader h = new ParameterizedHeader("Subject", "word ".repeat(40).trim());
        // Two calls must agree, so each call to toString starts from the same header.
        assertEquals(h.toString(), h.toString());
    }

    @Test
    void encodesAndDecodesNonAsciiText() throws Exception {
        String text = "Grüße aus Köln, schöne Grüße an alle Mitarbeiterinnen und Mitarbeiter im Büro";
        ParameterizedHeader h = new ParameterizedHeader("Subject", text, "UTF-8");
        // value holds the encoded form, with one space between words.
        String[] words = h.value.split(" ");
        assertTrue(words.length > 1);
        for (String w : words) {
            assertTrue(w.startsWith("=?UTF-8?B?") && w.endsWith("?=") && w.length() <= 75, w);
        }
        // The first word also leaves room for "Subject: " on the first line, so it has at most 75
        // - 9 = 66 characters.
        assertTrue(words[0].length() <= 75 - "Subject: ".length(), words[0]);
        assertEquals(text, h.getValue());
        // ASCII text stays unencoded even when a charset is given.
        assertEquals("plain text", new ParameterizedHeader("Subject", "plain text", "UTF-8").value);
        // Q words; the space between two words is dropped, an unknown charset keeps its word
        assertEquals("Re: café au lait", new ParameterizedHeader("Subject", "Re: =?ISO-8859-1?Q?caf=E9?= =?ISO-8859-1?Q?_au_lait?=").getValue());
        assertEquals("=?x-none?B?QQ==?=", new ParameterizedHeader("Subject", "=?x-none?B?QQ==?=").getValue());
        // the default charset is an emptied literal (ParameterizedHeader:30)
        assertThrows(HeaderException.class, () -> new ParameterizedHeader("Subject", "Grüße"));
    }

    @Test
    void parsingHeaderLineStopsAtEmptiedCharset() {
        // Parsing a header line from bytes ends in a HeaderException.
        assertThrows(HeaderException.class, () -> new ParameterizedHeader("Content-Type: text/plain; charset=utf-8".getBytes()));
    }

    @Test
    void serializingEntityStopsAtEmptiedCharset() throws Exception {
        MimeEntity m = new MimeEntity();
        m.setContentType("multipart/mixed");
        MimeEntity part = new MimeEntity();
        part.setText("hello");
        m.addPart(part);
        // getPart returns the very object that was added.
        assertSame(part, m.getPart(0));
        HeaderException e = assertThrows(HeaderException.class, m::serialize);
        // The exception wraps the encoding failure as its cause.
        assertInstanceOf(UnsupportedEncodingException.class, e.getCause());
    }

    @Test
    void parsedEntityKeepsItsBytesUntilChanged() throws Exception {
        byte[] raw = "Subject: hi\r\nContent-Type: text/plain\r\n\r\nbody".getBytes();
        MimeEntity m = new MimeEntity(raw);
        // Unchanged, a parsed entity serializes to exactly the bytes it was parsed from.
        assertArrayEquals(raw, m.serialize());
        m.setBytes("other".getBytes());
        // After setBytes the entity is written anew, and that path throws.
        assertThrows(HeaderException.class, m::serialize);
        // clearing the parts is a change too: the original bytes are not handed back
        MimeEntity multipart = new MimeEntity("Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n\r\nx\r\n--b--\r\n".getBytes());
        multipart.clearParts();
        assertThrows(HeaderException.class, multipart::serialize);
    }
}
