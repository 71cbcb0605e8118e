/*
 * Represents SSH_MSG_IGNORE, type 2, carrying one byte string that is read and written either over
 * raw streams with SshString or with SshReader/SshWriter, and passed to a
 * TransportMessageDispatcher by accept.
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
 * SSH_MSG_IGNORE transport message.
 */
public class SshMsgIgnore extends Message implements TransportDispatchable {

    public static final int TYPE = 2;

    /**
     * Stored and returned by reference, so the caller's array and the result of getData are the
     * same object.
     */
    private final byte[] data;

    private static final String description;

    static {
        // XOR-decodes the text returned by toString
        String encoded = "";
        // Each char is XORed with a key chosen by its index mod 5, so index 7 uses case 2; the
        // result is interned once.
        char[] chars = encoded.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        description = new String(chars).intern();
    }

    /**
     * Any exception while reading is caught and yields a message with an empty array, so this
     * overload never throws.
     */
    public static SshMsgIgnore readFrom(InputStream in) {
        try {
            byte[] data = SshString.readValue(in);
            return new SshMsgIgnore(data);
        }
        catch (Exception e) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Assert.notNull(reader);
        return new SshMsgIgnore(reader.readStringAsByteArray());
    }

    public SshMsgIgnore(byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Base Message output comes first, then the length-prefixed data.
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(data);
    }

    /**
     * Returns the dispatcher handler's result.
     */
    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgIgnore(this);
    }

    public String toString() {
        return SshMsgIgnore.description;
    }
}
