/*
 * Carries a RemoteMessage with no payload: writeTo leaves the stream untouched, and readFrom reads
 * nothing and returns a new message on each call.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        return new RemoteMessage();
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {

    }
}
