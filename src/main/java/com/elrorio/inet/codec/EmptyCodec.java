/*
 * Carries an EmptyMessage with no payload: writing puts no bytes on the stream, and reading
 * consumes none and returns a new message each time.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.EmptyMessage;
import com.elrorio.inet.remote.protocol.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new EmptyMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }
}
