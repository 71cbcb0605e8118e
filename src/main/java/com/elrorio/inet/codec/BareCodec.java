/*
 * Handles a message with no body: readFrom returns a new BareMessage without reading from the
 * stream, and writeTo writes no bytes.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.BareMessage;
import com.elrorio.inet.remote.protocol.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BareCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new BareMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }
}
