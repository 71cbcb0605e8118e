/*
 * Represents SSH_MSG_NEWKEYS, type 21, which has no fields: both readFrom overloads consume
 * nothing and only build an instance, and writing is left to Message since no writeTo is
 * overridden.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * SSH_MSG_NEWKEYS transport message.
 */
public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    private static final String description;

    static {
        // XOR-decodes the text returned by toString
        String encoded = "";
        // Each char is XORed with a key picked by its index mod 5, so index 6 uses case 1, and the
        // result is interned once for toString.
        char[] chars = encoded.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        description = new String(chars).intern();
    }

    public static SshMsgNewKeys readFrom(InputStream in) {
        // Only the null check touches the stream; no bytes are read.
        Assert.notNull(in);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
        Assert.notNull(reader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    public String toString() {
        return SshMsgNewKeys.description;
    }
}
