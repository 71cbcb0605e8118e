package com.elrorio.inet.ssh.transport.keyformat;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An SSH public key algorithm: the key blob and the signature blob.
 */
public interface KeyFormat {

    /**
     * @return the SSH name of the algorithm
     */
    String getAlgorithm();

    /**
     * @return the SSH public key blob of the key
     */
    byte[] format(PublicKey key) throws IOException;

    /**
     * @return the public key of an SSH public key blob
     */
    PublicKey parse(byte[] blob) throws IOException;

    /**
     * @return the SSH signature blob of the data
     */
    byte[] sign(byte[] data, PrivateKey key) throws IOException;

    /**
     * @return true if the SSH signature blob signs the data with the key
     */
    boolean verify(byte[] data, byte[] signature, PublicKey key) throws IOException;
}
