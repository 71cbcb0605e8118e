/*
 * Implements the SSH wire forms shared by public key algorithms. A key blob is the algorithm name
 * string followed by algorithm-specific values, and a signature blob is the name string followed
 * by the raw signature string. Subclasses supply only the value order for writing and the key spec
 * for reading. parse and verify first check that the blob's leading name equals this format's
 * algorithm. The JCA names passed to the constructor select the KeyFactory and Signature used
 * throughout.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;

/**
 * Blob and signature handling shared by the key formats: a blob starts
 * with the algorithm name, a signature blob holds the name and the raw
 * signature.
 */
abstract class AbstractKeyFormat implements KeyFormat {
    /**
     * SSH name written at, and expected at, the front of every blob.
     */
    private final String algorithm;
    private final String keyAlgorithm;
    private final String signatureAlgorithm;

    AbstractKeyFormat(String algorithm, String keyAlgorithm, String signatureAlgorithm) {
        this.algorithm = algorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] format(PublicKey key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshWriter writer = new SshWriter(out);
        writer.writeString(algorithm);
        // Values are written as mpints in the order values returns, which must match what keySpec
        // reads back.
        for (BigInteger value : values(key)) writer.writeMpint(value);
        return out.toByteArray();
    }

    public PublicKey parse(byte[] blob) throws IOException {
        SshReader reader = reader(blob);
        try {
            // keySpec reads the values that follow the name, which reader has already consumed and
            // checked.
            return KeyFactory.getInstance(keyAlgorithm).generatePublic(keySpec(reader));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshWriter writer = new SshWriter(out);
            writer.writeString(algorithm);
            // The JCA signature output goes in unchanged, as a string after the name.
            writer.writeString(signature.sign());
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public boolean verify(byte[] data, byte[] signatureBlob, PublicKey key) throws IOException {
        // Skips the name and takes the raw signature string; a wrong name throws, while JCA errors
        // below return false.
        byte[] raw = reader(signatureBlob).readStringAsByteArray();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(raw);
        } catch (GeneralSecurityException e) {
            // A bad key or malformed signature counts as a failed check rather than an exception.
            return false;
        }
    }

    /**
     * @return the key's values in the order of the blob
     */
    abstract BigInteger[] values(PublicKey key);

    /**
     * @return the key spec of the values that follow the name in a blob
     */
    abstract KeySpec keySpec(SshReader reader) throws IOException;

    private SshReader reader(byte[] blob) throws IOException {
        SshReader reader = new SshReader(new ByteArrayInputStream(blob));
        String name = reader.readString();
        // A blob for any other algorithm is rejected before any values are read.
        if (!name.equals(algorithm)) throw new TransportException("Expected " + algorithm + ", not " + name);
        return reader;
    }
}
