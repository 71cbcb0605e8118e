/*
 * Supplies the "ssh-dss" names to AbstractKeyFormat and converts DSA public keys to and from four
 * mpints, p, q, g and y. The JCA signature name chosen here produces r and s as raw fixed-length
 * values instead of a DER structure.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;

/**
 * The "ssh-dss" key format: p, q, g and y; signatures are r and s of
 * 20 bytes each over SHA-1.
 */
public class DSSKeyFormat extends AbstractKeyFormat {

    public DSSKeyFormat() {
        super("ssh-dss", "DSA", "SHA1withDSAinP1363Format");
    }

    /**
     * The order is p, q, g, y, the same order in which keySpec reads the values back.
     */
    BigInteger[] values(PublicKey key) {
        DSAPublicKey dsa = (DSAPublicKey) key;
        DSAParams params = dsa.getParams();
        return new BigInteger[] {params.getP(), params.getQ(), params.getG(), dsa.getY()};
    }

    KeySpec keySpec(SshReader reader) throws IOException {
        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        // y is read last but DSAPublicKeySpec takes it first, so the three domain parameters wait
        // in locals until then.
        return new DSAPublicKeySpec(reader.readMpint(), p, q, g);
    }
}
