/*
 * Reads a public-key acceptance reply and keeps the algorithm name. The key blob is read but not
 * stored.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_PK_OK: the server accepts the queried public key.
 */
public class SshMsgUserauthPkOk extends Message {

    public static final int TYPE = 60;

    private final String algorithm;

    public static Message readFrom(SshReader reader) throws IOException {
        String algorithm = reader.readString();
        // The key blob is consumed so the stream moves past it, and then discarded.
        reader.readStringAsByteArray();
        return new SshMsgUserauthPkOk(algorithm);
    }

    public SshMsgUserauthPkOk(String algorithm) {
        super(TYPE);
        this.algorithm = algorithm;
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_PK_OK " + algorithm;
    }
}
