/*
 * Serializes an ExtendedMessage as five fields in a fixed order: a string in this class's charset,
 * a long value, a long unit code, and two booleans. readFrom and writeTo must keep the same order
 * because no field is tagged or checked here, so changing one side alone misaligns every later
 * field.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.ExtendedMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.Unit;
import com.elrorio.util.io.format.BooleanFormat;
import com.elrorio.util.io.format.LongFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedCodec extends BaseCodec {

    /**
     * Charset name handed to StringFormat for the string field, set once during class
     * initialization.
     */
    private static final String charset;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys chosen by its index mod 5, so index 0 uses
        // 88 and index 6 uses 84.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Message readFrom(InputStream stream) throws IOException {
        String str = StringFormat.read(charset, stream);
        long l = LongFormat.read(stream);
        // The unit travels as its long code and is mapped back through Unit.fromCode.
        Unit unit = Unit.fromCode(LongFormat.read(stream));
        boolean firstFlag = BooleanFormat.read(stream);
        boolean secondFlag = BooleanFormat.read(stream);
        return new ExtendedMessage(str, l, unit, firstFlag, secondFlag);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        ExtendedMessage extendedMessage = (ExtendedMessage) message;
        StringFormat.write(extendedMessage.name, charset, stream);
        LongFormat.write(extendedMessage.value, stream);
        LongFormat.write(extendedMessage.unit.getCode(), stream);
        BooleanFormat.write(extendedMessage.firstFlag, stream);
        BooleanFormat.write(extendedMessage.secondFlag, stream);
    }
}
