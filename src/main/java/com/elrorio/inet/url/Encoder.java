/*
 * Base64Encoder implements it, returning char arrays rather than strings.
 */
package com.elrorio.inet.url;

/**
 * Encodes bytes to text and back, for a content transfer encoding.
 */
public interface Encoder {

    char[] encode(byte[] data);

    byte[] decode(char[] text);
}
