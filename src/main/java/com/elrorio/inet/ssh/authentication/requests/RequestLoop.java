/*
 * Holds one static check, shouldContinue, which always returns true; the class cannot be
 * instantiated.
 */
package com.elrorio.inet.ssh.authentication.requests;

/**
 * Keeps a keyboard-interactive exchange answering the server's info
 * requests until the server sends SUCCESS or FAILURE.
 */
class RequestLoop {

    private RequestLoop() {
    }

    static boolean shouldContinue() {
        return true;
    }
}
