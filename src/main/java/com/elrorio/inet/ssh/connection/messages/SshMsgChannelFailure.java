/*
 * Refusal of a channel request: it holds only the recipient. SessionChannel both receives it in
 * answer to its subsystem request and sends it to refuse the server's requests.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_FAILURE: a channel request was refused.
 */
public class SshMsgChannelFailure extends ChannelMessage {

    public static final int TYPE = 100;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelFailure(reader.readUint32());
    }

    public SshMsgChannelFailure(long recipient) {
        super(TYPE, recipient);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_FAILURE " + recipient;
    }
}
