/*
 * Parses an ssh.com private key file into a KeyPair. It finds the armour lines, separates header
 * lines from the Base64 body, checks the magic number, and reads the key type, cipher name and key
 * data into a Record. It then decrypts the Record with ciphers keyed from the passphrase and
 * passes the result to the RSA or DSA subclass chosen by the key type. Subclasses supply the
 * algorithm and turn a decrypted Record into a KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Reads ssh.com ("SSH2 ENCRYPTED PRIVATE KEY") private key files: the
 * armour with its headers, then the Base64 record of magic number, key
 * type, cipher name and the (encrypted) key data.
 */
public abstract class SSHComFormat {
    public static boolean ENABLED;

    private static final String BEGIN = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String END = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final int MAGIC = 0x3f6ff9eb;

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /**
     * Reads an RSA or DSA key pair from an ssh.com private key file.
     */
    public static KeyPair readKeyPair(File file, String passphrase) throws IOException {
        // ISO-8859-1 maps every byte to a character, so reading the lines does not fail on
        // unexpected bytes.
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        int begin = lines.indexOf(BEGIN);
        int end = lines.indexOf(END);
        // The armour lines must match exactly, without trimming; a missing END line gives end -1,
        // which is also below begin.
        if (begin < 0 || end < begin) throw new FormatException("No ssh.com private key: " + file);

        Map comments = new HashMap();
        StringBuilder body = new StringBuilder();
        for (int i = begin + 1; i < end; i++) {
            String line = lines.get(i).trim();
            int colon = line.indexOf(':');
            // Any line without a colon is body text and is concatenated without separators.
            if (colon < 0) {
                body.append(line);
                continue;
            }
            String value = line.substring(colon + 1).trim();
            while (value.endsWith("\\") && i + 1 < end) value = value.substring(0, value.length() - 1) + lines.get(++i).trim();
            comments.put(line.substring(0, colon).trim(), value);
        }

        DataReader reader;
        try {
            // The MIME decoder skips characters outside the Base64 alphabet; a malformed body
            // raises IllegalArgumentException, which is rethrown as FormatException.
            reader = new DataReader(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body.toString())));
        } catch (IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
        if (reader.readInt() != MAGIC) throw new FormatException("Bad magic number: " + file);
        // The second int is read only to advance to the key type.
        reader.readInt();
        String keyType = reader.readString();
        String cipherName = reader.readString();
        Record record = new Record(keyType, cipherName, comments, reader.readStringAsByteArray());

        SSHComFormat format;
        // The key type is matched by prefix only, so any suffix after "if-modn" or "dl-modp" is
        // accepted.
        if (keyType.startsWith("if-modn")) format = new RSAFormat();
        else if (keyType.startsWith("dl-modp")) format = new DSAFormat();
        else throw new FormatException("Unknown key type: " + keyType);

        // Decryption happens before the subclass sees the record, using a new Ciphers and a key
        // factory built from the passphrase.
        KeyPairSpec spec = format.restoreKeyPair(record.decrypt(new Ciphers(), new KeyFactory(passphrase)));
        try {
            return spec.toKeyPair();
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * The ciphers of the SSH transport, keyed from the passphrase.
     */
    private static final class Ciphers implements CipherFactory {
        public Cipher createDecipher(String cipherName, IKeyFactory keyFactory) throws IOException {
            return create(cipherName, keyFactory, Cipher.DECRYPT_MODE);
        }

        public Cipher createEncipher(String cipherName, IKeyFactory keyFactory) throws IOException {
            return create(cipherName, keyFactory, Cipher.ENCRYPT_MODE);
        }

        /**
         * A new AlgorithmFactory supplies the lengths: the key is requested at the cipher's key
         * length and the IV at its block length.
         */
        private static Cipher create(String cipherName, IKeyFactory keyFactory, int mode) throws IOException {
            AlgorithmFactory factory = new AlgorithmFactory();
            byte[] key = keyFactory.createKey(cipherName, factory.getCipherKeyLength(cipherName)).getEncoded();
            return factory.getCipher(cipherName, key, keyFactory.createIv(factory.getCipherBlockLength(cipherName)), mode);
        }
    }
}
