/*
 * Derives symmetric keys and IVs from a passphrase for the cipher work on key records. The
 * passphrase is stored as bytes in CHARSET. createKey chains digests of it into 16-byte blocks and
 * cuts the result to the requested length, using alignedLength to decide how many bytes to
 * generate. Both of these read SSHComFormat.ENABLED, so the value of that flag at call time shapes
 * the key.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    static {
        // Three static blocks apply the same five-key XOR, picked by index modulo 5, to produce
        // the digest algorithm name, the charset and the IV message.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 67;
                    break;
                case 1:
                    ch ^= 119;
                    break;
                case 2:
                    ch ^= 37;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                case 4:
                    ch ^= 62;
                    break;
            }
            chars[i] = ch;
        }
        DIGEST_ALGORITHM = new String(chars).intern();
    }

    private static final String DIGEST_ALGORITHM;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 67;
                    break;
                case 1:
                    ch ^= 119;
                    break;
                case 2:
                    ch ^= 37;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                case 4:
                    ch ^= 62;
                    break;
            }
            chars[i] = ch;
        }
        CHARSET = new String(chars).intern();
    }

    private static final String CHARSET;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 67;
                    break;
                case 1:
                    ch ^= 119;
                    break;
                case 2:
                    ch ^= 37;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                case 4:
                    ch ^= 62;
                    break;
            }
            chars[i] = ch;
        }
        IV_ERROR_MESSAGE = new String(chars).intern();
    }

    private static final String IV_ERROR_MESSAGE;
    /**
     * This many bytes are taken from each digest. A digest shorter than 16 bytes would make
     * arraycopy throw, which createKey reports as a RuntimeException.
     */
    private static final int    BLOCK_SIZE = 16;

    private final byte[] passphrase;

	public KeyFactory(String passphrase) {
		Assert.notNull(passphrase);
		try {
			// Only the encoded bytes are kept; getPassphrase decodes them back with the same
			// charset.
			this.passphrase = passphrase.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset can fail here, and it is rethrown unchecked with just
			// the message.
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getPassphrase() {
		try {
			return new String(passphrase, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public Key createKey(String algorithm, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);

            // each block is the digest of the passphrase followed by all previous blocks
            int count = alignedLength(length);
            byte[] digestSrc = new byte[count];
            // With length 24, alignment gives 32, so the loop runs at offsets 0 and 16: block one
            // is digest(passphrase), block two is digest(passphrase followed by block one), and
            // offset 32 fails the 32 - 16 bound. With ENABLED set, at most one block is produced.
            for (int offset = 0; offset <= (digestSrc.length - BLOCK_SIZE); offset += BLOCK_SIZE) {
                md.update(passphrase);
                md.update(digestSrc, 0, offset);
                // digest() resets md, so each block starts from a fresh state.
                byte[] digestOutput = md.digest();
                System.arraycopy(digestOutput, 0, digestSrc, offset, BLOCK_SIZE);
                if (SSHComFormat.ENABLED) {
                    break;
                }
            }

            // Only the first length bytes form the key. If the array is shorter, SecretKeySpec
            // throws IllegalArgumentException, which is caught below along with digest lookup
            // failures.
            return new SecretKeySpec(digestSrc, 0, length, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
	}

    public byte[] createIv(int length) {
        // The length is checked against a lower bound of 0, with IV_ERROR_MESSAGE as the error
        // text.
        Assert.atLeast(length, 0L, IV_ERROR_MESSAGE);

        // Java fills new arrays with zeros, so the IV is length zero bytes.
        return new byte[length];
	}

    /**
     * With ENABLED false, length is raised to at least 16 and rounded up to a multiple of 16: 10
     * becomes 16, 24 becomes 32 (24 % 16 = 8, plus 8), and 32 stays 32. With ENABLED set, the
     * method returns length % 16.
     */
    private int alignedLength(int length) {
        int count = length;
        if (!SSHComFormat.ENABLED) {
            count = count > BLOCK_SIZE ? length : BLOCK_SIZE;
        }
        int modulo = count % BLOCK_SIZE;
        if (!SSHComFormat.ENABLED) {
            if (modulo != 0) {
                count += BLOCK_SIZE - modulo;
            }
            modulo = count;
        }
        return modulo;
    }

}
