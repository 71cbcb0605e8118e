/*
 * Checked exception that reports a failed user authentication attempt, with or without a message.
 */
package com.elrorio.inet.ssh.authentication;

/**
 * A user authentication request did not succeed.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
