/*
 * Reads and writes a SingleIntMessage as one int in IntFormat's encoding; readFrom reads back with
 * IntFormat what writeTo wrote with it.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.SingleIntMessage;
import com.elrorio.util.io.format.IntFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleIntCodec extends BaseCodec {

    public Message readFrom(InputStream inputStream) throws IOException {
        int i = IntFormat.read(inputStream);
        return new SingleIntMessage(i);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // Passing another message type throws ClassCastException.
        SingleIntMessage intmessage = (SingleIntMessage)message2;
        IntFormat.write(intmessage.value, outputStream);
    }
}
