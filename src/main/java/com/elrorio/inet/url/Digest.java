package com.elrorio.inet.url;

/**
 * A message digest, with the members of {@link java.security.MessageDigest}
 * that {@link NetUtil#toHex} uses.
 */
interface Digest {

    void reset();

    void update(byte[] data, int offset, int length);

    byte[] digest();
}
