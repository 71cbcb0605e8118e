/*
 * Holds the JCA algorithm name and the public and private key specs until toKeyPair turns them
 * into keys.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The specs of a key pair read from a key file.
 */
public class KeyPairSpec {
    private final String algorithm;
    private final KeySpec publicSpec;
    private final KeySpec privateSpec;

    /**
     * @param algorithm the JCA key algorithm
     */
    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        // One KeyFactory builds both keys, so both specs must suit the algorithm. An unknown
        // algorithm name or an unsuitable spec throws GeneralSecurityException, and each call
        // creates new key objects.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicSpec), factory.generatePrivate(privateSpec));
    }
}
