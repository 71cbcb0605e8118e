/*
 * Pairs NullMessage with an empty body: readFrom builds a new NullMessage without reading, and
 * writeTo ignores its arguments and writes nothing.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.NullMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new NullMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }
}
