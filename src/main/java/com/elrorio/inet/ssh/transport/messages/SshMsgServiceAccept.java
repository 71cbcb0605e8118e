/*
 * Represents SSH_MSG_SERVICE_ACCEPT, type 6, whose one field is a service name; the raw-stream
 * paths convert it through the charset named by strings[1], while the SshReader/SshWriter paths
 * leave that conversion to those classes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_ACCEPT transport message.
 */
public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;

    private final String serviceName;

    /**
     * Index 0 prefixes the output of toString; index 1 is the charset name for converting between
     * bytes and text in both stream directions.
     */
    private static final String[] strings = new String[] { ""
            .intern(),
            "".intern() };

    public static SshMsgServiceAccept readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // A charset name the platform does not support makes this throw
        // UnsupportedEncodingException, an IOException.
        String name = new String(SshString.readValue(in), strings[1]);
        return new SshMsgServiceAccept(name);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Assert.notNull(reader);
        return new SshMsgServiceAccept(reader.readString());
    }

    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Base Message output goes first, then the encoded name as a length-prefixed string.
        super.writeTo(out);
        SshString.writeValue(serviceName.getBytes(strings[1]), out);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {
        return strings[0] + serviceName;
    }
}
