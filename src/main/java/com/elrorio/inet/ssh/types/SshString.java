/*
 * Reads and writes byte strings as a four-byte big-endian length followed by the bytes, with
 * String variants that convert through a named charset.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH string: uint32 length followed by the bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        int length = SshUint32.readIntFrom(in);
        // readIntFrom turns lengths of 2^31 or more into negative numbers, which are rejected
        // here; the mask restores the unsigned value for the message, so -1 prints as 4294967295.
        if (length < 0) throw new IOException("String too long: " + (length & 0xffffffffL));
        byte[] value = new byte[length];
        // readFully throws EOFException if fewer than length bytes arrive.
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        writeValue(value.getBytes(charset), out);
    }
}
