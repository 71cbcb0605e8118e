/*
 * Carries a chunk of a channel's main data stream. readFrom reads the recipient and then the
 * bytes. SessionChannel queues these chunks for its input stream and builds them for its output
 * stream.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_DATA: bytes of the channel's stream.
 */
public class SshMsgChannelData extends ChannelMessage {

    public static final int TYPE = 94;

    private final byte[] data;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelData(reader.readUint32(), reader.readStringAsByteArray());
    }

    public SshMsgChannelData(long recipient, byte[] data) {
        super(TYPE, recipient);
        Assert.notNull(data);
        // The array is kept as given, so getData returns the caller's own array, not a copy.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        // Written as an SSH string, the same form readFrom reads back with readStringAsByteArray.
        writer.writeString(data);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_DATA " + recipient + " " + data.length + " bytes";
    }
}
