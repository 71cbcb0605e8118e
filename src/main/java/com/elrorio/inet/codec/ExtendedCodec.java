package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.ExtendedMessage;
import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.util.Unit;
import com.elrorio.util.io.encoding.BooleanEncoding;
import com.elrorio.util.io.encoding.LongEncoding;
import com.elrorio.util.io.encoding.StringEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedCodec extends BaseCodec {

    private static final String tag;

    // XOR-decoded once when the class is loaded
    static {
        char[] chars = "".toCharArray();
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
        tag = new String(chars).intern();
    }

    public Message2 read(InputStream stream) throws IOException {
        String str = StringEncoding.read(tag, stream);
        long l = LongEncoding.read(stream);
        Unit unit = Unit.fromCode(LongEncoding.read(stream));
        boolean firstFlag = BooleanEncoding.read(stream);
        boolean secondFlag = BooleanEncoding.read(stream);
        return new ExtendedMessage(str, l, unit, firstFlag, secondFlag);
    }

    public void write(Message2 message, OutputStream stream) throws IOException {
        ExtendedMessage extendedMessage = (ExtendedMessage) message;
        StringEncoding.write(extendedMessage.name, tag, stream);
        LongEncoding.write(extendedMessage.value, stream);
        LongEncoding.write(extendedMessage.unit.getCode(), stream);
        BooleanEncoding.write(extendedMessage.firstFlag, stream);
        BooleanEncoding.write(extendedMessage.secondFlag, stream);
    }
}
