/*
 * Reads and writes a LabelMessage as one string through StringFormat, with a charset name built
 * once in a static block.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.LabelMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LabelCodec extends BaseCodec {

    private final static String charset;

    // XOR-decoded once when the class is loaded
    static {
        // Each character is XORed with the switch key for i % 5, so the five keys repeat: a
        // seven-character literal uses the keys of cases 0, 1, 2, 3, 4, 0, 1 in turn.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The final field is assigned exactly once, here, during class initialization, so it is
        // ready before any read or write.
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        String str = StringFormat.read(charset, stream);
        return new LabelMessage(str);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        // A message that is not a LabelMessage throws ClassCastException.
        StringFormat.write(((LabelMessage) message).label, charset, stream);
    }
}
