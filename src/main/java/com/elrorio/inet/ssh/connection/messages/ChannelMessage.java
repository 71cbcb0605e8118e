/*
 * Base of every message addressed to one channel: it keeps the recipient number, which is written
 * right after the type byte. Subclasses override writeTo(SshWriter) and call super first, so their
 * fields follow the recipient.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection protocol message (RFC 4254) for one channel: led by the
 * recipient's channel number.
 */
public abstract class ChannelMessage extends Message {
    protected final long recipient;

    protected ChannelMessage(int type, long recipient) {
        super(type);
        this.recipient = recipient;
    }

    public long getRecipient() {
        return recipient;
    }

    /**
     * Redirected through SshWriter, so a raw OutputStream gets the recipient too, not just the
     * type byte written by Message.
     */
    public void writeTo(OutputStream out) throws IOException {
        writeTo(new SshWriter(out));
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(recipient);
    }
}
