/*
 * Grant of a channel request, holding only the recipient; startSubsystem waits for this or a
 * failure.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_SUCCESS: a channel request was granted.
 */
public class SshMsgChannelSuccess extends ChannelMessage {

    public static final int TYPE = 99;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelSuccess(reader.readUint32());
    }

    public SshMsgChannelSuccess(long recipient) {
        super(TYPE, recipient);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_SUCCESS " + recipient;
    }
}
