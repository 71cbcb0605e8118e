/*
 * Encodes a boolean as a single byte.
 */
package com.elrorio.util.io.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A boolean as one byte, 1 or 0.
 */
public final class BooleanFormat {

    private BooleanFormat() {
    }

    public static boolean read(InputStream in) throws IOException {
        // Any non-zero byte reads as true, not only 1; at the end of the stream ByteFormat throws
        // EOFException.
        return ByteFormat.read(in) != 0;
    }

    public static void write(boolean value, OutputStream out) throws IOException {
        ByteFormat.write((byte) (value ? 1 : 0), out);
    }
}
