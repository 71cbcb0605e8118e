/*
 * Converts a ByteArrayMessage to and from a stream as one length-framed byte block through
 * BytesFormat.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.ByteArrayMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.format.BytesFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec extends BaseCodec {

    /**
     * Reads back one block written by BytesFormat.write and wraps the array in a new message.
     */
    public Message readFrom(InputStream inputStream) throws IOException {
        byte data[] = BytesFormat.read(inputStream);
        return new ByteArrayMessage(data);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // A Message of any other class makes this cast throw ClassCastException before anything is
        // written.
        ByteArrayMessage bytearraymessage = (ByteArrayMessage)message2;
        BytesFormat.write(bytearraymessage.data, outputStream);
    }
}
