/*
 * Big-endian long, written as two IntFormat ints, high half first.
 */
package com.elrorio.util.io.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A long as eight bytes, most significant first.
 */
public final class LongFormat {

    private LongFormat() {
    }

    public static long read(InputStream in) throws IOException {
        // The low int is masked to an unsigned 32-bit value so its sign bit cannot fill the high
        // half: a low half of -1 adds 0xFFFFFFFF, not -1.
        return ((long) IntFormat.read(in) << 32) | (IntFormat.read(in) & 0xffffffffL);
    }

    public static void write(long value, OutputStream out) throws IOException {
        IntFormat.write((int) (value >>> 32), out);
        IntFormat.write((int) value, out);
    }
}
