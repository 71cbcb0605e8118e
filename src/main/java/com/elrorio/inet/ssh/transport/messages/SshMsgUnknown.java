/*
 * Wraps a transport message whose type has no dedicated class, keeping the given type number and
 * raw payload bytes so they can be written back out or dispatched via onSshMsgUnknown.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Transport message of a type without its own class; keeps the raw payload.
 */
public class SshMsgUnknown extends Message implements TransportDispatchable {

    /**
     * Raw payload held by reference; getData returns this same array, not a copy.
     */
    private final byte[] data;

    private static final String description;

    static {
        // XOR-decodes the prefix used by toString
        String encoded = "";
        // Same five-key XOR by index mod 5 as the other message classes; index 4 takes the default
        // key.
        char[] chars = encoded.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        description = new String(chars).intern();
    }

    public SshMsgUnknown(int type, byte[] data) {
        super(type);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Unlike SshMsgIgnore, the bytes go out with no length prefix, straight after the base
        // Message output, so the payload must already be in wire form.
        out.write(data);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    public String toString() {
        return SshMsgUnknown.description + type;
    }
}
