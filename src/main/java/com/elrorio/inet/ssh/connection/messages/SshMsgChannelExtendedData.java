/*
 * Carries a side stream's bytes with a numeric data type code. readFrom reads the fields in wire
 * order. SessionChannel uses only the data length, for window accounting.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_EXTENDED_DATA: bytes of a side stream of the channel
 * (type 1 is the standard error).
 */
public class SshMsgChannelExtendedData extends ChannelMessage {

    public static final int TYPE = 95;

    private final long dataType;
    private final byte[] data;

    public static Message readFrom(SshReader reader) throws IOException {
        // The field order is recipient, then data type code, then the bytes as an SSH string.
        return new SshMsgChannelExtendedData(reader.readUint32(), reader.readUint32(), reader.readStringAsByteArray());
    }

    public SshMsgChannelExtendedData(long recipient, long dataType, byte[] data) {
        super(TYPE, recipient);
        this.dataType = dataType;
        this.data = data;
    }

    public long getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }

    public String toString() {
        return "SSH_MSG_CHANNEL_EXTENDED_DATA " + recipient + " " + dataType + " " + data.length + " bytes";
    }
}
