/*
 * Server's acceptance of a channel open. readFrom reads the recipient, then the server's own
 * channel number, its initial window and its largest packet. SessionChannel copies the last three
 * into its remote state.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION: the server's channel number, its
 * initial window and the largest data packet it takes.
 */
public class SshMsgChannelOpenConfirmation extends ChannelMessage {

    public static final int TYPE = 91;

    private final long sender;
    private final long windowSize;
    private final long maxPacketSize;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelOpenConfirmation(reader.readUint32(), reader.readUint32(), reader.readUint32(),
            reader.readUint32());
    }

    public SshMsgChannelOpenConfirmation(long recipient, long sender, long windowSize, long maxPacketSize) {
        super(TYPE, recipient);
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
    }

    /**
     * The server's channel number, which later messages from this side must use as their
     * recipient.
     */
    public long getSender() {
        return sender;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN_CONFIRMATION " + recipient + " " + sender;
    }
}
