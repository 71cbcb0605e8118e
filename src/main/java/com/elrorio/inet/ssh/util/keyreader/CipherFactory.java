/*
 * Creates decrypting or encrypting ciphers by algorithm name, taking the key material from an
 * IKeyFactory; failures surface as IOException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

import javax.crypto.Cipher;

/**
 * Makes the cipher of a key file's encryption algorithm.
 */
public interface CipherFactory {

    Cipher createDecipher(String cipherName, IKeyFactory keyFactory) throws IOException;

    Cipher createEncipher(String cipherName, IKeyFactory keyFactory) throws IOException;
}
