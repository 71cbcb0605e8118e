/*
 * Big-endian four-byte int.
 */
package com.elrorio.util.io.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An int as four bytes, most significant first.
 */
public final class IntFormat {

    private IntFormat() {
    }

    public static int read(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff drops the byte's sign extension. For example, bytes 00 00 01 FF
            // give (1 << 8) | 255 = 511.
            value = (value << 8) | (ByteFormat.read(in) & 0xff);
        }
        return value;
    }

    public static void write(int value, OutputStream out) throws IOException {
        for (int shift = 24; shift >= 0; shift -= 8) {
            // OutputStream.write keeps only the low eight bits, so each shift sends one byte,
            // highest first.
            out.write(value >>> shift);
        }
    }
}
