/*
 * Reads and writes a StringPairMessage as two StringFormat strings that share one charset,
 * computed once in a static initializer.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.StringPairMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairCodec extends BaseCodec {

    /**
     * Assigned only by the static block below, which runs before any instance method can use it.
     */
    private final static String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with a key chosen by its index mod 5, so the five keys repeat every
        // five chars; index 8 gives 8 % 5 = 3 and uses 89.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning stores the canonical String instance for the result.
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        // The first string read becomes first and the second becomes second, matching the write
        // order in writeTo.
        String str1 = StringFormat.read(charset, stream);
        String str2 = StringFormat.read(charset, stream);
        return new StringPairMessage(str1, str2);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        StringPairMessage pairMessage = (StringPairMessage) message;
        StringFormat.write(pairMessage.first, charset, stream);
        StringFormat.write(pairMessage.second, charset, stream);
    }
}
