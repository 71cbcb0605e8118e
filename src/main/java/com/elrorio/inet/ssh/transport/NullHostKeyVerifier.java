/*
 * Implements HostKeyVerifier by returning true for every host name and public key, without looking
 * at either.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.security.PublicKey;

/**
 * Accepts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    public boolean verifyHost(String host, PublicKey hostKey) {
        return true;
    }
}
