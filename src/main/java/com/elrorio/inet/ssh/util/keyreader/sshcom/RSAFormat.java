/*
 * Rebuilds an RSA key pair spec from a Record. It unwraps the outer length-prefixed string and
 * reads three multiple-precision integers from it in the order e, d, n. Only the modulus and
 * exponents are kept, so the private spec has no CRT factors. When Assert.toggled is set, a
 * restore inverts SSHComFormat.ENABLED, the flag read by DataReader, KeyFactory and Record, so the
 * order of DSA and RSA restores affects later parsing.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 94;
                    break;
                case 1:
                    ch ^= 67;
                    break;
                case 2:
                    ch ^= 126;
                    break;
                case 3:
                    ch ^= 81;
                    break;
                case 4:
                    ch ^= 108;
                    break;
            }
            chars[i] = ch;
        }
        ALGORITHM = new String(chars).intern();
    }

    private static final String ALGORITHM;

    @Override
    protected String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // The flag is captured before parsing, so the inversion below is based on its value on
        // entry.
        boolean enabled = SSHComFormat.ENABLED;
        byte[] keyPairData = record.getKeyPairData();
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairData));
        byte[] data = dataReader.readStringAsByteArray();
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        BigInteger e = reader.readMpint();
        BigInteger d = reader.readMpint();
        BigInteger n = reader.readMpint();
        // The spec constructors take the modulus first, unlike the stored order.
        KeyPairSpec spec = new KeyPairSpec(ALGORITHM, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
        if (Assert.toggled) {
            SSHComFormat.ENABLED = !enabled;
        }
        return spec;
    }

}
