package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.inet.transfer.protocol.messages.NullMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullCodec extends BaseCodec {

    public Message2 read(InputStream stream) throws IOException {
        return new NullMessage();
    }

    public void write(Message2 message, OutputStream stream) throws IOException {

    }
}
