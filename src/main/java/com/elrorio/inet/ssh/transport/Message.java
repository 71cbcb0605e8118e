/*
 * Base of all SSH messages: it holds the type code and writes it first. Subclasses with fields
 * override writeTo(SshWriter) and call super before appending their own fields.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: the payload of one binary packet, led by its type byte.
 *
 * <p>Each message class that a transport registers has a
 * <code>public static Message readFrom(SshReader)</code> that reads the
 * payload after the type byte.</p>
 */
public abstract class Message {
    protected final int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream out) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so types must fit in one byte.
        out.write(type);
    }

    public void writeTo(SshWriter writer) throws IOException {
        writer.writeByte(type);
    }
}
