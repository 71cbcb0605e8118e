/*
 * Builds the answer to a keyboard-interactive request. It holds one already-encoded byte array per
 * prompt and writes them after a count.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_INFO_RESPONSE (keyboard-interactive): one encoded answer
 * per prompt.
 */
public class SshMsgUserauthInfoResponse extends Message {

    public static final int TYPE = 61;

    private final byte[][] responses;

    public SshMsgUserauthInfoResponse(byte[][] responses) {
        super(TYPE);
        this.responses = responses;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The stream form wraps the stream in an SshWriter and defers to the writer form.
        writeTo(new SshWriter(out));
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        // The count goes first, then each answer as a length-prefixed raw string, so an empty
        // array writes only a count of 0.
        writer.writeUint32(responses.length);
        for (int i = 0; i < responses.length; i++) writer.writeString(responses[i]);
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_INFO_RESPONSE " + responses.length;
    }
}
