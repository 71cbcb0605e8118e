/*
 * Reads and writes a PlainStringMessage as a single string through StringFormat, using the same
 * charset name in both directions so both sides agree on the bytes.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.PlainStringMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlainStringCodec extends BaseCodec {

    private static final String charset = "".intern();

    public Message readFrom(InputStream inputStream) throws IOException {
        String text = StringFormat.read(PlainStringCodec.charset, inputStream);
        return new PlainStringMessage(text);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // Any other message type throws ClassCastException here.
        PlainStringMessage stringmessage = (PlainStringMessage)message2;
        StringFormat.write(stringmessage.text, charset, outputStream);
    }
}
