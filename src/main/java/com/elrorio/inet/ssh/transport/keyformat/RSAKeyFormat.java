/*
 * Supplies the "ssh-rsa" names to AbstractKeyFormat and maps an RSA public key to and from two
 * mpints, exponent first and then modulus.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * The "ssh-rsa" key format: e and n; PKCS #1 signatures over SHA-1.
 */
public class RSAKeyFormat extends AbstractKeyFormat {

    public RSAKeyFormat() {
        super("ssh-rsa", "RSA", "SHA1withRSA");
    }

    BigInteger[] values(PublicKey key) {
        RSAPublicKey rsa = (RSAPublicKey) key;
        return new BigInteger[] {rsa.getPublicExponent(), rsa.getModulus()};
    }

    KeySpec keySpec(SshReader reader) throws IOException {
        BigInteger e = reader.readMpint();
        // e comes first from the reader, but RSAPublicKeySpec takes the modulus first, so e waits
        // in a local.
        return new RSAPublicKeySpec(reader.readMpint(), e);
    }
}
