/*
 * Server's refusal of a channel open, read as the recipient, a numeric reason code and a text
 * description. SessionChannel puts the code and the description into the exception text it throws.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_OPEN_FAILURE: reason code and description.
 */
public class SshMsgChannelOpenFailure extends ChannelMessage {

    public static final int TYPE = 92;

    private final long reasonCode;
    private final String description;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelOpenFailure(reader.readUint32(), reader.readUint32(), reader.readString());
    }

    public SshMsgChannelOpenFailure(long recipient, long reasonCode, String description) {
        super(TYPE, recipient);
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN_FAILURE " + recipient + " " + reasonCode + " " + description;
    }
}
