/*
 * EOF message of one channel: readFrom takes only the recipient number, and writing emits the type
 * and recipient through ChannelMessage.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_EOF: the sender sends no more data.
 */
public class SshMsgChannelEof extends ChannelMessage {

    public static final int TYPE = 96;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelEof(reader.readUint32());
    }

    public SshMsgChannelEof(long recipient) {
        super(TYPE, recipient);
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_EOF " + recipient;
    }
}
