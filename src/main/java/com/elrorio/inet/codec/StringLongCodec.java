/*
 * Encodes a StringLongMessage as a string followed by a long, with StringFormat handling the text
 * in a charset built during class initialization and LongFormat handling the number. The field
 * order is the contract between writeTo and readFrom.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.StringLongMessage;
import com.elrorio.util.io.format.LongFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringLongCodec extends BaseCodec {

    /**
     * Charset name for the text field, resolved and interned once before any message is read or
     * written.
     */
    private final static String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // Keys cycle with i mod 5 through 51, 50, 24, 66 and 101; for example, index 9 uses 101.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        String str = StringFormat.read(charset, stream);
        long l = LongFormat.read(stream);
        return new StringLongMessage(str, l);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        // Passing any other message type throws ClassCastException here, before any byte reaches
        // the stream.
        StringLongMessage longMessage = (StringLongMessage) message;
        StringFormat.write(longMessage.text, charset, stream);
        LongFormat.write(longMessage.value, stream);
    }
}
