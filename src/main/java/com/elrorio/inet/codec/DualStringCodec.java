/*
 * Reads and writes a DualStringMessage as two strings in a row, first then second, each through
 * StringFormat with one fixed charset name.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.DualStringMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DualStringCodec extends BaseCodec {

    private static final String charset = "".intern();

    public Message readFrom(InputStream inputStream) throws IOException {
        // The read order must match writeTo, first then second, or the two texts come back
        // swapped.
        String text1 = StringFormat.read(DualStringCodec.charset, inputStream);
        String text2 = StringFormat.read(DualStringCodec.charset, inputStream);
        return new DualStringMessage(text1, text2);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // Any other message type throws ClassCastException here.
        DualStringMessage stringmessage = (DualStringMessage)message2;
        StringFormat.write(stringmessage.first, charset, outputStream);
        StringFormat.write(stringmessage.second, charset, outputStream);
    }
}
