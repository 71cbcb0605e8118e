package com.elrorio.inet.ssh.util;

import java.security.PublicKey;

/**
 * Decides whether a server's host key is accepted for a host.
 */
public interface HostKeyVerifier {

    /**
     * @return true if the key is accepted for the host
     */
    boolean verifyHost(String host, PublicKey hostKey);
}
