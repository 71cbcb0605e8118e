/*
 * Reads and writes one raw byte and turns the end of the stream into EOFException.
 */
package com.elrorio.util.io.format;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One byte.
 */
public final class ByteFormat {

    private ByteFormat() {
    }

    public static byte read(InputStream in) throws IOException {
        // InputStream.read returns 0 to 255, or -1 at the end, so the byte 0xFF arrives as 255 and
        // is never taken for the end; the cast then turns 255 into -1.
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return (byte) b;
    }

    public static void write(byte value, OutputStream out) throws IOException {
        out.write(value);
    }
}
