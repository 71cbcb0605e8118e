/*
 * Holds a reason code and a description and reads or writes them after the Message header as a
 * uint32 and a string. A third string follows them; readFrom consumes and drops it, and writeTo
 * always sends it empty.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_DISCONNECT transport message.
 */
public class SshMsgDisconnect extends Message {

    public static final int TYPE = 1;

    public static final int BY_APPLICATION = 11;

    private final long reasonCode;
    private final String description;

    public static Message readFrom(SshReader reader) throws IOException {
        long reasonCode = reader.readUint32();
        String description = reader.readString();
        // The third string must still be read so the reader ends past the whole message; its
        // content is not kept.
        reader.readString();
        return new SshMsgDisconnect(reasonCode, description);
    }

    public SshMsgDisconnect(long reasonCode, String description) {
        super(TYPE);
        Assert.notNull(description);
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeTo(new SshWriter(out));
    }

    /**
     * super.writeTo runs first so these fields follow the base message's output; reasonCode, held
     * as a long, goes out as a uint32, the width readFrom reads back.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(reasonCode);
        writer.writeString(description);
        writer.writeString("");
    }

    public String toString() {
        return "SSH_MSG_DISCONNECT " + reasonCode + " " + description;
    }
}
