/*
 * Builds unsigned 64-bit values from two uint32 halves, high half first; values of 2^63 and above
 * appear as negative longs.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH uint64: eight bytes, most significant first.
 */
public final class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the high half is read before the low half;
        // both halves are non-negative and below 2^32, so the OR cannot mix in sign bits.
        return (SshUint32.readLongFrom(in) << 32) | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value >>> 32, out);
        SshUint32.writeLongTo(value, out);
    }
}
