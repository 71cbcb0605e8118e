/*
 * Encodes a TaggedStringMessage as a string, a long time value and a boolean flag, in that order.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.TaggedStringMessage;
import com.elrorio.util.io.format.BooleanFormat;
import com.elrorio.util.io.format.LongFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaggedStringCodec extends BaseCodec {

    private static final String charset = "".intern();

    public Message readFrom(InputStream inputStream) throws IOException {
        // The three reads mirror writeTo's three writes in order; any change in order would
        // misread the fields that follow.
        String text = StringFormat.read(TaggedStringCodec.charset, inputStream);
        long time = LongFormat.read(inputStream);
        boolean flag = BooleanFormat.read(inputStream);
        return new TaggedStringMessage(text, time, flag);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // A Message of any other class makes this cast throw ClassCastException before anything is
        // written.
        TaggedStringMessage taggedstringmessage = (TaggedStringMessage)message2;
        StringFormat.write(taggedstringmessage.text, charset, outputStream);
        LongFormat.write(taggedstringmessage.time, outputStream);
        BooleanFormat.write(taggedstringmessage.flag, outputStream);
    }
}
