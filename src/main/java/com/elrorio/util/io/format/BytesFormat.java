/*
 * Length-prefixed byte blocks: a four-byte length from IntFormat, then exactly that many raw
 * bytes.
 */
package com.elrorio.util.io.format;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte block: its length as an {@link IntFormat}, then its bytes.
 */
public final class BytesFormat {

    private BytesFormat() {
    }

    public static byte[] read(InputStream in) throws IOException {
        int length = IntFormat.read(in);
        // A negative length cannot size an array, so it is reported as an IOException before any
        // allocation.
        if (length < 0) {
            throw new IOException("negative block length " + length);
        }
        byte[] bytes = new byte[length];
        int done = 0;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading into the
        // rest of the array until the block is full; for example, a 10-byte block may arrive as 4
        // bytes, then 6.
        while (done < length) {
            int n = in.read(bytes, done, length - done);
            if (n == -1) {
                throw new EOFException();
            }
            done += n;
        }
        return bytes;
    }

    public static void write(byte[] bytes, OutputStream out) throws IOException {
        writeRange(bytes, 0, bytes.length, out);
    }

    public static void writeRange(byte[] bytes, int offset, int length, OutputStream out) throws IOException {
        // The prefix is the length argument, not bytes.length, so it always matches the bytes sent
        // from offset.
        IntFormat.write(length, out);
        out.write(bytes, offset, length);
    }
}
