/*
 * Supplies a cipher key and an IV of a requested length, plus the passphrase.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the key and IV that protect a key file from its passphrase.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int length);

    byte[] createIv(int length);

    String getPassphrase();
}
