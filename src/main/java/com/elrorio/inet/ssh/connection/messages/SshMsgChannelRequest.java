/*
 * Request on a channel, carrying a type name, a want-reply flag and raw type-specific bytes.
 * Writing emits all three. Reading keeps only the recipient, the type and the flag.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_REQUEST: request type, whether a reply is wanted, and the
 * fields of the type (written as given; not kept when read).
 */
public class SshMsgChannelRequest extends ChannelMessage {

    public static final int TYPE = 98;

    private final String requestType;
    private final boolean wantReply;
    private final byte[] typeData;

    public static Message readFrom(SshReader reader) throws IOException {
        // Only the leading fields are parsed, and typeData is always set to an empty array; any
        // type-specific bytes are not read here.
        return new SshMsgChannelRequest(reader.readUint32(), reader.readString(), reader.readBoolean(), new byte[0]);
    }

    public SshMsgChannelRequest(long recipient, String requestType, boolean wantReply, byte[] typeData) {
        super(TYPE, recipient);
        Assert.notNull(requestType);
        Assert.notNull(typeData);
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.typeData = typeData;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(requestType);
        writer.writeBoolean(wantReply);
        // The bytes are written raw with no length prefix, so callers must pass them already
        // encoded; SessionChannel does this for the subsystem name.
        writer.write(typeData);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_REQUEST " + recipient + " " + requestType;
    }
}
