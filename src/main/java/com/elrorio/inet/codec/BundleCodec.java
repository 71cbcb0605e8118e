/*
 * Converts between a Bundle and a BundleMessage by passing both directions to a single
 * RecordCodec, so RecordCodec alone decides the byte layout of the bundle.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.Bundle;
import com.elrorio.inet.remote.protocol.message.BundleMessage;
import com.elrorio.inet.remote.protocol.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BundleCodec extends BaseCodec {

    private final RecordCodec codec = new RecordCodec();

    public Message readFrom(InputStream stream) throws IOException {
        Bundle bundle = codec.readFrom(stream);
        return new BundleMessage(bundle);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        // Any other message type fails this cast with ClassCastException before anything is
        // written.
        BundleMessage bundleMessage = (BundleMessage) message;
        codec.writeTo(bundleMessage.bundle, stream);
    }
}
