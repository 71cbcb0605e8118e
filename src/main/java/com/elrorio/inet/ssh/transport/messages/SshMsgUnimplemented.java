/*
 * Represents SSH_MSG_UNIMPLEMENTED, type 3, whose one field is an unsigned 32-bit message number
 * held as a long, read and written via SshUint32 on raw streams or via SshReader/SshWriter;
 * toString appends the number to a prefix decoded once in the static block.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_UNIMPLEMENTED transport message.
 */
public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;

    /**
     * A long so the full unsigned 32-bit range, up to 4294967295, fits; an int would turn values
     * above 2147483647 negative.
     */
    private final long messageNo;

    private static final String description;

    static {
        // XOR-decodes the prefix used by toString
        String encoded = "";
        // Chars are XORed with keys that repeat every five positions by index mod 5, so index 12
        // uses case 2.
        char[] chars = encoded.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        description = new String(chars).intern();
    }

    public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Assert.notNull(reader);
        return new SshMsgUnimplemented(reader.readUint32());
    }

    /**
     * No range check is made on the value.
     */
    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The number follows the base Message output.
        super.writeTo(out);
        SshUint32.writeLongTo(messageNo, out);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    public String toString() {
        return SshMsgUnimplemented.description + messageNo;
    }
}
