package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a stream one byte at a time, so that it never reads past the end of the
 * line: the caller can go on reading the same stream after it.
 */
public class LineReader {

    private final InputStream in;

    public LineReader(InputStream in) {
        this.in = in;
    }

    /**
     * Reads up to and including the next LF and returns the line without its CR LF or LF;
     * returns null at the end of the stream.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        if (b == -1) {
            return null;
        }
        while (b != -1 && b != '\n') {
            line.write(b);
            b = in.read();
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
