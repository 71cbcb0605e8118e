/*
 * Request to open a channel. It is not a ChannelMessage, because it names the sender's number
 * rather than a recipient. It is only built and written, and no readFrom exists. SessionChannel
 * sends it with its own number 0, its window and its packet limit.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN: channel type, the sender's channel number, its
 * initial window and the largest data packet it takes.
 */
public class SshMsgChannelOpen extends Message {

    public static final int TYPE = 90;

    private final String channelType;
    private final long sender;
    private final long windowSize;
    private final long maxPacketSize;

    public SshMsgChannelOpen(String channelType, long sender, long windowSize, long maxPacketSize) {
        super(TYPE);
        Assert.notNull(channelType);
        this.channelType = channelType;
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
    }

    /**
     * Redirected through SshWriter so the fields follow the type byte; Message's stream version
     * writes only the type.
     */
    public void writeTo(OutputStream out) throws IOException {
        writeTo(new SshWriter(out));
    }

    /**
     * The wire order is the type as an SSH string, then the sender number, initial window and max
     * packet, each as uint32.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(channelType);
        writer.writeUint32(sender);
        writer.writeUint32(windowSize);
        writer.writeUint32(maxPacketSize);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN " + channelType + " " + sender;
    }
}
