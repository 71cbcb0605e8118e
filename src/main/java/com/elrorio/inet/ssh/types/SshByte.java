/*
 * Reads one unsigned byte in the range 0 to 255, failing with EOFException at end of stream, and
 * writes the low 8 bits of an int, so 256 goes out as 0.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH byte.
 */
public final class SshByte {

    private SshByte() {
    }

    public static int readIntFrom(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value);
    }
}
