/*
 * Decoded form of the server's DH reply. Transport's decode calls the static readFrom on the bytes
 * after the type byte, which reads a host key blob string, an mpint f and a signature string in
 * that order. DHKeyExchange reads the three back through the getters to check f, parse the key and
 * verify the hash.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_REPLY: the server's host key blob K_S, its DH value f and
 * its signature of the exchange hash.
 */
public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;

    private final byte[] hostKey;
    private final BigInteger f;
    private final byte[] signature;

    public static Message readFrom(SshReader reader) throws IOException {
        // Read in wire order; the host key blob stays raw because the exchange hash needs its
        // exact bytes.
        return new SshMsgKexDhReply(reader.readStringAsByteArray(), reader.readMpint(),
            reader.readStringAsByteArray());
    }

    public SshMsgKexDhReply(byte[] hostKey, BigInteger f, byte[] signature) {
        super(TYPE);
        this.hostKey = hostKey;
        this.f = f;
        this.signature = signature;
    }

    public byte[] getHostKey() {
        return hostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String toString() {
        return "SSH_MSG_KEXDH_REPLY";
    }
}
