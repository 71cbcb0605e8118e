/*
 * Reads big-endian binary fields from a stream: 32-bit ints, length-prefixed byte strings, text
 * strings, and multiple-precision integers whose prefix counts bits. readString and readMpint
 * build on readInt and readStringAsByteArray. The format classes stack two readers, one for the
 * outer string and one for its contents. Impossible lengths surface as IOException carrying
 * ERROR_MESSAGE, and data that ends early gives the EOFException thrown by readFully.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    static {
        // Both static blocks use the same five XOR keys, picked by character index modulo 5 and
        // starting again at index 0 for each string.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 54;
                    break;
                case 1:
                    ch ^= 92;
                    break;
                case 2:
                    ch ^= 59;
                    break;
                case 3:
                    ch ^= 67;
                    break;
                case 4:
                    ch ^= 126;
                    break;
            }
            chars[i] = ch;
        }
        ERROR_MESSAGE = new String(chars).intern();
    }

    private static final String ERROR_MESSAGE;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 54;
                    break;
                case 1:
                    ch ^= 92;
                    break;
                case 2:
                    ch ^= 59;
                    break;
                case 3:
                    ch ^= 67;
                    break;
                case 4:
                    ch ^= 126;
                    break;
            }
            chars[i] = ch;
        }
        CHARSET = new String(chars).intern();
    }

    private static final String CHARSET;

    /**
     * DataInputStream supplies big-endian readInt and readFully, which throws EOFException rather
     * than returning partial data.
     */
    private final DataInputStream input;

    public DataReader(InputStream input) {
        Assert.notNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length throws NegativeArraySizeException and an oversized one can throw
            // OutOfMemoryError; both are caught and rethrown as IOException.
            byte[] bytes = new byte[input.readInt()];
            input.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException | OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    public String readString() throws IOException {
        // A charset the platform does not support raises UnsupportedEncodingException, which is
        // itself an IOException.
        return new String(readStringAsByteArray(), CHARSET);
    }

    public BigInteger readMpint() throws IOException {
        int length = readInt();
        // The prefix counts bits, so it is rounded up to whole bytes: 1024 bits gives (1024 + 7) /
        // 8 = 128 bytes, and 1025 bits gives 129.
        int numBytes = (length + 7) / 8;
        try {
            if (!SSHComFormat.ENABLED) {
                // With ENABLED false, a zero-bit integer yields the value 0 without consuming any
                // bytes.
                if (numBytes == 0) {
                    // treat this as a zero
                    return new BigInteger(new byte[1]);
                }
            }
            byte[] bytes = new byte[numBytes];
            input.readFully(bytes);
            return new BigInteger(ensurePositive(bytes));
        } catch (NegativeArraySizeException | OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    /**
     * With ENABLED false, a leading byte with its top bit set gets a zero byte prepended, so
     * BigInteger's two's-complement constructor reads a positive magnitude: {0x80} becomes {0x00,
     * 0x80}, which is 128 rather than -128. In every other case the same array is returned.
     */
    private byte[] ensurePositive(byte[] bytes) {
        if (!SSHComFormat.ENABLED) {
            if (bytes.length >= 1) {
                if (bytes[0] < 0) {
                    byte[] padded = new byte[bytes.length + 1];
                    System.arraycopy(bytes, 0, padded, 1, bytes.length);
                    return padded;
                }
            }
        }
        return bytes;
    }

}
