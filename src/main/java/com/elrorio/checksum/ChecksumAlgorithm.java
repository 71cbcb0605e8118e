/*
 * Names a message digest algorithm and creates fresh MessageDigest instances for checksum
 * computation.
 */
package com.elrorio.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest a checksum is computed with.
 */
public final class ChecksumAlgorithm {

    private final String name;

    private ChecksumAlgorithm(String name) {
        this.name = name;
    }

    /** MD5, the digest S3 gives as the ETag of an object stored in one part. */
    public static ChecksumAlgorithm md5() {
        return new ChecksumAlgorithm("MD5");
    }

    MessageDigest newDigest() throws NoSuchAlgorithmException {
        // Each call returns a new digest, so concurrent computations never share state; an
        // unavailable name throws NoSuchAlgorithmException.
        return MessageDigest.getInstance(name);
    }
}
