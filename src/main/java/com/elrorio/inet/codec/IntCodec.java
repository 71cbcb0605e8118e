/*
 * Reads and writes an IntMessage as a single int in IntFormat's encoding.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.IntMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.format.IntFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        int value = IntFormat.read(stream);
        return new IntMessage(value);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        // Casting inside the call means a message of another class fails with ClassCastException
        // before any bytes are written.
        IntFormat.write(((IntMessage) message).value, stream);
    }
}
