/*
 * Reads and writes a StringMessage as one StringFormat string, using a charset field computed once
 * in a static initializer.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.StringMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringCodec extends BaseCodec {

    /**
     * Assigned only by the static block below, which runs before any instance method can use it.
     */
    private static final String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with a key chosen by its index mod 5, so the five keys repeat every
        // five chars; index 7 gives 7 % 5 = 2 and uses 117.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning stores the canonical String instance for the result.
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        // Uses the same charset as writeTo, so a written value reads back as the same string.
        String str = StringFormat.read(charset, stream);
        return new StringMessage(str);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        StringFormat.write(((StringMessage) message).value, charset, stream);
    }
}
