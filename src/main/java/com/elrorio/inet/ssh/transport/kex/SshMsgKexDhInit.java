/*
 * Outbound-only message carrying the client's DH value e as an mpint after the part written by
 * Message.writeTo. DHKeyExchange creates and sends it, and it has no readFrom because the client
 * never receives it.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_INIT: the client's DH value e.
 */
public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;

    private final BigInteger e;

    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);
        this.e = e;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeTo(new SshWriter(out));
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeMpint(e);
    }

    public String toString() {
        return "SSH_MSG_KEXDH_INIT";
    }
}
