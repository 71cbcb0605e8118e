/*
 * Encodes a StringIntBytesMessage as a string, an int and a length-framed byte block, in that
 * order.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.StringIntBytesMessage;
import com.elrorio.util.io.format.BytesFormat;
import com.elrorio.util.io.format.IntFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringIntBytesCodec extends BaseCodec {

    private static final String charset = "".intern();

    public Message readFrom(InputStream inputStream) throws IOException {
        // The three reads mirror writeTo's three writes in order; swapping any two would misread
        // every field after them.
        String text = StringFormat.read(StringIntBytesCodec.charset, inputStream);
        int i = IntFormat.read(inputStream);
        byte data[] = BytesFormat.read(inputStream);
        return new StringIntBytesMessage(text, i, data);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // A Message of any other class makes this cast throw ClassCastException before anything is
        // written.
        StringIntBytesMessage stringintbytesmessage = (StringIntBytesMessage)message2;
        StringFormat.write(stringintbytesmessage.text, charset, outputStream);
        // The int sits between the string and the byte block, matching the read order in readFrom.
        IntFormat.write(stringintbytesmessage.number, outputStream);
        BytesFormat.write(stringintbytesmessage.data, outputStream);
    }
}
