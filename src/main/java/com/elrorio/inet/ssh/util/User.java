/*
 * Holds a login name with an optional password and an optional key pair.
 */
package com.elrorio.inet.ssh.util;

import java.security.KeyPair;

/**
 * The user of an SSH login: name, password and key pair.
 */
public class User {
    private final String name;
    private final String password;
    private final KeyPair keyPair;

    /**
     * @param password the password, or null
     * @param keyPair the key pair, or null
     */
    public User(String name, String password, KeyPair keyPair) {
        // Nothing is checked, so the getters return exactly the objects passed in, including null.
        this.name = name;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
