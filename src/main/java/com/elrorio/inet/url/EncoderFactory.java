/*
 * Matches the name ignoring case, so "BASE64" gives a RawEncoder; any other name, null included,
 * gives null.
 */
package com.elrorio.inet.url;

/**
 * Gives the encoder of a content transfer encoding.
 */
public class EncoderFactory {

    /**
     * @param name the name of the encoding, e.g. "base64".
     * @return the encoder, or null if the content is written as it is.
     */
    public static Encoder getEncoder(String name) {
        if ("base64".equalsIgnoreCase(name)) {
            return new RawEncoder();
        }
        return null;
    }
}
