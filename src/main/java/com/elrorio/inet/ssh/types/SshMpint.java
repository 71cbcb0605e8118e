/*
 * Converts BigIntegers to and from the SSH string form, mapping zero to an empty string in both
 * directions.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH mpint: a string holding the two's complement, most significant byte
 * first; zero is the empty string.
 */
public final class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readValue(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        // The length check is needed because BigInteger rejects a zero-length array.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeValue(BigInteger value, OutputStream out) throws IOException {
        // toByteArray gives the shortest two's complement and prepends 0x00 when the top bit is
        // set, so 128 becomes 00 80 with length 2. Zero would give a single 0x00, which is why
        // signum is tested.
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
