/*
 * Encodes a boolean as one byte, writing 1 or 0 and reading any non-zero byte as true. The
 * constructor is private, so TRUE and FALSE are the only instances.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH boolean: one byte, zero is false.
 */
public final class SshBoolean {
    public static final SshBoolean TRUE = new SshBoolean(true);
    public static final SshBoolean FALSE = new SshBoolean(false);

    private final boolean value;

    private SshBoolean(boolean value) {
        this.value = value;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        // An EOFException from SshByte ends the read when no byte is left; a byte of 0x02, for
        // example, reads as true.
        return SshByte.readIntFrom(in) != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }
}
