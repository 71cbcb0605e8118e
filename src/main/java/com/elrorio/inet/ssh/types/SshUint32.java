/*
 * Reads and writes unsigned 32-bit values big-endian, either as a long that keeps the full range
 * or as an int that wraps the upper half to negative numbers.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH uint32: four bytes, most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            // Bytes are shifted in most significant first, so 01 02 03 04 gives 0x01020304, and
            // the long result is never negative.
            value = (value << 8) | b;
        }
        return value;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return (int) readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // The cast keeps only the low 32 bits; SshUint64 relies on this to write its lower half.
        writeIntTo((int) value, out);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
