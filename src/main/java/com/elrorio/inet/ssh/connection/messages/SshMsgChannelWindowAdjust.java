/*
 * Grants the recipient more window. readFrom and writeTo both carry the recipient and then the
 * byte count as uint32. SessionChannel adds received counts to its remote window and sends its own
 * adjusts as its input stream is read.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST: the recipient may send this many bytes more.
 */
public class SshMsgChannelWindowAdjust extends ChannelMessage {

    public static final int TYPE = 93;

    private final long bytesToAdd;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelWindowAdjust(reader.readUint32(), reader.readUint32());
    }

    public SshMsgChannelWindowAdjust(long recipient, long bytesToAdd) {
        super(TYPE, recipient);
        this.bytesToAdd = bytesToAdd;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        // The count follows the recipient as uint32, the same order readFrom expects.
        writer.writeUint32(bytesToAdd);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_WINDOW_ADJUST " + recipient + " " + bytesToAdd;
    }
}
