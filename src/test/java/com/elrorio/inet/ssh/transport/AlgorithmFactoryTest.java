package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The algorithm factory's offer (the KEXINIT it builds) and the algorithms it
 * makes, with algorithms named through its public methods.
 */
class AlgorithmFactoryTest {

    @BeforeEach
    void grant() {
        TestLicense.grant();
    }

    @Test
    void offersPreferredFirstAndNoLongerARemovedPreferred() throws IOException {
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addCipher("aes128-cbc", "AES/CBC/NoPadding", 16);
        factory.addCipher("3des-cbc", "DESede/CBC/NoPadding", 24);
        factory.setPrefferedCipher("3des-cbc");
        factory.addMac("hmac-md5", "HmacMD5", 16);
        factory.addMac("hmac-sha1", "HmacSHA1", 20);
        factory.setPrefferedMac("hmac-sha1");
        factory.removeMac("hmac-sha1");
        factory.addCompression("zlib", ZlibCompression.class);
        factory.setPrefferedCompression("zlib");
        factory.removeCompression("zlib");
        factory.addKeyExchange("diffie-hellman-group1-sha1", DHKeyExchange.class);
        factory.setPrefferedKeyExchange("diffie-hellman-group1-sha1");
        factory.removeKeyExchange("diffie-hellman-group1-sha1");
        factory.addKeyFormat("ssh-rsa", RSAKeyFormat.class);
        factory.setPrefferedKeyFormat("ssh-rsa");
        factory.removeKeyFormat("ssh-rsa");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        factory.createInitMessage().writeTo(new SshWriter(out));
        byte[] payload = out.toByteArray();
        assertEquals(SshMsgKexInit.TYPE, payload[0]);
        SshMsgKexInit init = (SshMsgKexInit) SshMsgKexInit.readFrom(
            new SshReader(new ByteArrayInputStream(payload, 1, payload.length - 1)));

        assertEquals("3des-cbc", init.getClientServerEncryptionAlgorithms().getNames()[0]);
        assertTrue(init.getServerClientEncryptionAlgorithms().contains("aes128-cbc"));
        assertFalse(init.getClientServerMacAlgorithms().contains("hmac-sha1"));
        assertTrue(init.getServerClientMacAlgorithms().contains("hmac-md5"));
        assertFalse(init.getClientServerCompressionAlgorithms().contains("zlib"));
        assertFalse(init.getKexAlgorithms().contains("diffie-hellman-group1-sha1"));
        assertFalse(init.getServerHostKeyAlgorithms().contains("ssh-rsa"));
    }

    @Test
    void makesTheChosenCipher() throws IOException {
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addCipher("3des-cbc", "DESede/CBC/NoPadding", 24);
        byte[] key = new byte[factory.getCipherKeyLength("3des-cbc")];
        byte[] iv = new byte[factory.getCipherBlockLength("3des-cbc")];
        key[0] = 1;
        Cipher encrypt = factory.getCipher("3des-cbc", key, iv, Cipher.ENCRYPT_MODE);
        Cipher decrypt = factory.getCipher("3des-cbc", key, iv, Cipher.DECRYPT_MODE);
        byte[] data = "two blocks of 8 ".getBytes(StandardCharsets.US_ASCII);
        assertEquals(8, iv.length);
        assertArrayEquals(data, decrypt.update(encrypt.update(data)));
    }

    @Test
    void zlibCompressionRoundTripOverOneStream() throws IOException {
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addCompression("zlib", ZlibCompression.class);
        Compression compressor = factory.getCompression("zlib", 1);
        Compression decompressor = factory.getCompression("zlib", 0);
        byte[] text = "the same words again and again, ".repeat(200).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 3; i++) {
            byte[] packed = compressor.update(text);
            assertTrue(packed.length < text.length / 10);
            assertArrayEquals(text, decompressor.update(packed));
        }
    }
}
