package com.elrorio.inet.ssh.transport.keyformat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.junit.jupiter.api.Test;

/**
 * The "ssh-rsa" and "ssh-dss" blobs (checked against Apache MINA SSHD's
 * encoder) and signatures.
 */
class KeyFormatTest {

    @Test
    void formatsParsesSignsAndVerifies() throws Exception {
        TestLicense.grant();
        check(new RSAKeyFormat(), "RSA", 2048, 256);
        check(new DSSKeyFormat(), "DSA", 1024, 40);
    }

    private static void check(KeyFormat format, String algorithm, int size, int signatureLength) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(size);
        KeyPair pair = generator.generateKeyPair();

        byte[] blob = format.format(pair.getPublic());
        ByteArrayBuffer expected = new ByteArrayBuffer();
        expected.putRawPublicKey(pair.getPublic());
        assertArrayEquals(expected.getCompactData(), blob);
        assertEquals(pair.getPublic(), format.parse(blob));

        byte[] data = "exchange hash".getBytes("US-ASCII");
        byte[] signature = format.sign(data, pair.getPrivate());
        SshReader reader = new SshReader(new ByteArrayInputStream(signature));
        assertEquals(format.getAlgorithm(), reader.readString());
        assertEquals(signatureLength, reader.readStringAsByteArray().length);
        assertTrue(format.verify(data, signature, pair.getPublic()));
        data[0] ^= 1;
        assertFalse(format.verify(data, signature, pair.getPublic()));
    }
}
