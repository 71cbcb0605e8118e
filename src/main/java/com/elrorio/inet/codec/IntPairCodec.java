package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.IntPairMessage;
import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.util.io.encoding.IntEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntPairCodec extends BaseCodec {

    public Message2 read(InputStream stream) throws IOException {
        int first = IntEncoding.read(stream);
        int second = IntEncoding.read(stream);
        return new IntPairMessage(first, second);
    }

    public void write(Message2 message, OutputStream stream) throws IOException {
        IntPairMessage intPairMessage = (IntPairMessage) message;
        IntEncoding.write(intPairMessage.first, stream);
        IntEncoding.write(intPairMessage.second, stream);
    }

}
