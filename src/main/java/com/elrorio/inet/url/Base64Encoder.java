/*
 * Encodes with the standard alphabet and padding; decoding uses the MIME decoder, which skips
 * characters outside the alphabet, such as line breaks.
 */
package com.elrorio.inet.url;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 on one line; decoding skips line breaks.
 */
public class Base64Encoder implements Encoder {

    public char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] text) {
        return Base64.getMimeDecoder().decode(new String(text).getBytes(StandardCharsets.US_ASCII));
    }
}
