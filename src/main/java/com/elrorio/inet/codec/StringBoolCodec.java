/*
 * Encodes a StringBoolMessage as a string followed by one boolean, using StringFormat with a
 * charset computed during class initialization and BooleanFormat for the flag. readFrom consumes
 * the two fields in the same order that writeTo emits them.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.StringBoolMessage;
import com.elrorio.util.io.format.BooleanFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringBoolCodec extends BaseCodec {

    /**
     * Set exactly once in the static block below; both directions pass it to StringFormat.
     */
    private final static String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // The key for each index is picked by i mod 5 from 104, 22, 8, 75 and 23, so index 7 uses
        // 8.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        String str = StringFormat.read(charset, stream);
        // The flag is read right where StringFormat stopped, so the string must be fully consumed
        // first.
        boolean b = BooleanFormat.read(stream);
        return new StringBoolMessage(str, b);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        StringBoolMessage boolMessage = (StringBoolMessage) message;
        StringFormat.write(boolMessage.text, charset, stream);
        BooleanFormat.write(boolMessage.flag, stream);
    }
}
