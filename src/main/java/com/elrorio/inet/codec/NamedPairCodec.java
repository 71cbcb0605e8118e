/*
 * Encodes a NamedPairMessage as two strings, name then value, each written by StringFormat with a
 * charset fixed at class load. Reading takes them back in that order, so reversing either side
 * alone swaps name and value.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.NamedPairMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedPairCodec extends BaseCodec {

    /**
     * One charset name serves both string fields in both directions, so reader and writer agree on
     * the text encoding.
     */
    private static final String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // XORs each character with a key that cycles through five values by index mod 5; index 3
        // uses 79, and index 5 wraps back to 35.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        String str1 = StringFormat.read(charset, stream);
        String str2 = StringFormat.read(charset, stream);
        return new NamedPairMessage(str1, str2);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        NamedPairMessage namedPairMessage = (NamedPairMessage) message;
        StringFormat.write(namedPairMessage.name, charset, stream);
        StringFormat.write(namedPairMessage.value, charset, stream);
    }
}
