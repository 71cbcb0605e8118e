package com.elrorio.inet.ssh.util.keyreader.sshcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading an ssh.com private key file that the test writes. The charset of
 * DataReader is emptied, so the reading stops at the key type; the RSA record
 * itself still turns into key specs.
 */
class SSHComFormatTest {
    private static final String KEY_TYPE = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";

    @Test
    void readsAKeyFileAsFarAsTheEmptiedCharsetLets(@TempDir Path dir) throws Exception {
        TestLicense.grant();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();

        ByteArrayOutputStream values = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(values);
        BigInteger[] numbers = {key.getPublicExponent(), key.getPrivateExponent(), key.getModulus(),
            key.getCrtCoefficient(), key.getPrimeP(), key.getPrimeQ()};
        for (BigInteger number : numbers) {
            byte[] bytes = number.toByteArray();
            int skip = bytes[0] == 0 ? 1 : 0;
            out.writeInt(number.bitLength());
            out.write(bytes, skip, bytes.length - skip);
        }
        byte[] keyPairData = string(values.toByteArray());

        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream recordOut = new DataOutputStream(record);
        byte[] fields = concat(string(KEY_TYPE.getBytes(StandardCharsets.US_ASCII)),
            string("none".getBytes(StandardCharsets.US_ASCII)), string(keyPairData));
        recordOut.writeInt(0x3f6ff9eb);
        recordOut.writeInt(fields.length + 8);
        recordOut.write(fields);
        Path file = dir.resolve("key");
        Files.writeString(file, "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\n"
            + "Comment: \"test \\\n key\"\n"
            + Base64.getMimeEncoder(70, "\n".getBytes()).encodeToString(record.toByteArray())
            + "\n---- END SSH2 ENCRYPTED PRIVATE KEY ----\n");

        // DataReader's charset is emptied (DataReader.java:90)
        assertThrows(UnsupportedEncodingException.class, () -> SSHComFormat.readKeyPair(file.toFile(), ""));

        KeyPairSpec spec = new RSAFormat().restoreKeyPair(new Record(KEY_TYPE, "none", Collections.emptyMap(), keyPairData));
        assertEquals(key.getModulus(), ((RSAPublicKeySpec) spec.getPublicSpec()).getModulus());
        assertEquals(key.getPublicExponent(), ((RSAPublicKeySpec) spec.getPublicSpec()).getPublicExponent());
        assertEquals(key.getPrivateExponent(), ((RSAPrivateKeySpec) spec.getPrivateSpec()).getPrivateExponent());

        Path other = dir.resolve("other");
        Files.writeString(other, "-----BEGIN RSA PRIVATE KEY-----\n");
        assertThrows(FormatException.class, () -> SSHComFormat.readKeyPair(other.toFile(), ""));
    }

    private static byte[] string(byte[] value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value.length);
        bytes.write(value);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) bytes.write(part);
        return bytes.toByteArray();
    }
}
