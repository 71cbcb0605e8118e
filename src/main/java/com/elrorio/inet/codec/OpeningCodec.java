/*
 * Carries an OpeningMessage with no payload: writeTo writes nothing, and readFrom reads nothing
 * and creates a fresh message on each call.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.OpeningMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpeningCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new OpeningMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }
}
