/*
 * Rebuilds a DSA key pair spec from a Record. The record's key data holds one length-prefixed
 * string, and the bytes of that string hold six multiple-precision integers, which are read with
 * DataReader. The DSA parameters are then wrapped into matching public and private specs. When
 * SSHComFormat.ENABLED is set, a restore also flips the shared Assert.toggled flag, which
 * RSAFormat checks.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses the third key (7 % 5 = 2), and the result is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 36;
                    break;
                case 1:
                    ch ^= 87;
                    break;
                case 2:
                    ch ^= 110;
                    break;
                case 3:
                    ch ^= 124;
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
        boolean enabled = SSHComFormat.ENABLED;
        // getKeyPairData hands back a copy, so parsing never alters the record.
        byte[] keyPairData = record.getKeyPairData();
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairData));
        byte[] data = dataReader.readStringAsByteArray();
        // A second reader over the unwrapped payload keeps the integer reads inside the bounds of
        // that string.
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        reader.readMpint(); // the leading value is skipped
        // The fields are read in the order p, g, q, y, x, which differs from the spec
        // constructors' order (y or x, then p, q, g).
        BigInteger p = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger y = reader.readMpint();
        BigInteger x = reader.readMpint();
        // Both specs share p, q and g; the public spec takes y and the private spec takes x.
        KeyPairSpec spec = new KeyPairSpec(ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (enabled) {
            Assert.toggled = !Assert.toggled;
        }
        return spec;
    }

}
