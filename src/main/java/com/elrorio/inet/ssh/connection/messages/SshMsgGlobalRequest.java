/*
 * Connection-wide request, read as a name and a want-reply flag. It is not a ChannelMessage, so
 * SessionChannel handles it before its recipient check.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_GLOBAL_REQUEST: request name and whether a reply is wanted (the
 * fields of the request are not kept).
 */
public class SshMsgGlobalRequest extends Message {

    public static final int TYPE = 80;

    private final String requestName;
    private final boolean wantReply;

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgGlobalRequest(reader.readString(), reader.readBoolean());
    }

    public SshMsgGlobalRequest(String requestName, boolean wantReply) {
        super(TYPE);
        this.requestName = requestName;
        this.wantReply = wantReply;
    }

    public String getRequestName() {
        return requestName;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public String toString() {
        return "SSH_MSG_GLOBAL_REQUEST " + requestName;
    }
}
