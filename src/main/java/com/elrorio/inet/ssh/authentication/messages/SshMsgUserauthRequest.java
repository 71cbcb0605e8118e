/*
 * Writes an authentication request: the user, the service and the method name as UTF-8 strings,
 * followed by method-specific bytes that are already encoded. It is output only, so nothing reads
 * it back.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_REQUEST: user, service, method and the method's fields.
 */
public class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] methodData;

    public SshMsgUserauthRequest(String user, String service, String method, byte[] methodData) {
        super(TYPE);
        this.user = user;
        this.service = service;
        this.method = method;
        this.methodData = methodData;
    }

    public void writeTo(OutputStream out) throws IOException {
        // A fresh SshWriter wraps the stream, and the writer overload does the work.
        writeTo(new SshWriter(out));
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(user);
        writer.writeString(service);
        writer.writeString(method);
        // The method data goes out with no length prefix, so it must already hold the method's
        // fields in SSH encoding. An empty array adds nothing after the method name.
        writer.write(methodData);
    }

    public String toString() {
        return "SSH_MSG_USERAUTH_REQUEST " + user + " " + service + " " + method;
    }
}
