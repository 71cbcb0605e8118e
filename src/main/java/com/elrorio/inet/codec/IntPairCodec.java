/*
 * Encodes an IntPairMessage as two ints through IntFormat, first then second, and reads them back
 * in the same order.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.IntPairMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.format.IntFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntPairCodec extends BaseCodec {

    public Message readFrom(InputStream stream) throws IOException {
        int first = IntFormat.read(stream);
        int second = IntFormat.read(stream);
        return new IntPairMessage(first, second);
    }

    public void writeTo(Message message, OutputStream stream) throws IOException {
        // Any message that is not an IntPairMessage fails this cast with ClassCastException before
        // anything is written.
        IntPairMessage intPairMessage = (IntPairMessage) message;
        IntFormat.write(intPairMessage.first, stream);
        IntFormat.write(intPairMessage.second, stream);
    }

}
