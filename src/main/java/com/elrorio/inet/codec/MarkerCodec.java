/*
 * Handles MarkerMessage, which has no body: readFrom returns a new instance without touching the
 * stream, and writeTo writes no bytes.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.MarkerMessage;
import com.elrorio.inet.remote.protocol.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MarkerCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new MarkerMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }

}
