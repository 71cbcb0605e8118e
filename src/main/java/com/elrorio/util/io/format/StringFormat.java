/*
 * Strings as length-prefixed byte blocks in a charset the caller names; a reader must pass the
 * same charset the writer used.
 */
package com.elrorio.util.io.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A string as a {@link BytesFormat} block of its bytes in the named charset.
 */
public final class StringFormat {

    private StringFormat() {
    }

    public static String read(String charset, InputStream in) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException; bytes that are not valid in
        // the charset are replaced, not reported.
        return new String(BytesFormat.read(in), charset);
    }

    public static void write(String value, String charset, OutputStream out) throws IOException {
        BytesFormat.write(value.getBytes(charset), out);
    }
}
