/*
 * Streams a file through a message digest and renders the digest bytes as a lowercase hex string.
 */
package com.elrorio.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes checksums of files.
 */
public final class Checksums {

    private Checksums() {
    }

    /**
     * Returns the checksum of a file's content as lowercase hex digits.
     */
    public static String compute(File file, ChecksumAlgorithm algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = algorithm.newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte gives two digits, high nibble first, and the masks keep negative bytes in
            // range: 0xAB (-85) gives (-85 >> 4) & 0xf = 10 and -85 & 0xf = 11, so "ab". An MD5
            // digest of 16 bytes therefore yields 32 characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
