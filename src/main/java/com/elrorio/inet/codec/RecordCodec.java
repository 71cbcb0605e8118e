/*
 * Encodes one Bundle as a name string, a type byte, two booleans and two longs, in that order, and
 * decodes them in the same order. Both directions also touch shared static state. A read flips
 * Toggle.state when BaseCodec.guardCounter was non-zero at its start. A write, while Toggle.state
 * is on, sets guardCounter to one more than its value at the start of that write.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.Bundle;
import com.elrorio.inet.remote.protocol.BundleType;
import com.elrorio.util.Toggle;
import com.elrorio.util.io.Codec;
import com.elrorio.util.io.format.BooleanFormat;
import com.elrorio.util.io.format.ByteFormat;
import com.elrorio.util.io.format.LongFormat;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec implements Codec<Bundle> {

    public static final String charset = "".intern();

    public Bundle readFrom(InputStream inputStream) throws IOException {
        int guard = BaseCodec.guardCounter;
        String name = StringFormat.read(RecordCodec.charset, inputStream);
        // The type travels as its enum ordinal in one byte, so BundleType.of must map that ordinal
        // back, and the enum's constant order fixes the wire values.
        BundleType bundletype = BundleType.of(ByteFormat.read(inputStream));
        // Field order here must match writeTo exactly, since nothing on the wire names the fields.
        boolean firstFlag = BooleanFormat.read(inputStream);
        boolean secondFlag = BooleanFormat.read(inputStream);
        long firstNumber = LongFormat.read(inputStream);
        long secondNumber = LongFormat.read(inputStream);
        Bundle bundle = new Bundle(name, bundletype, firstFlag, secondFlag, firstNumber, secondNumber);
        // Flips the shared toggle while the shared counter is set
        if (guard != 0) {
            Toggle.state = !Toggle.state;
        }
        return bundle;
    }

    public void writeTo(Bundle bundle, OutputStream outputStream)
        throws IOException
    {
        // The snapshot is taken before writing, so the stored value is one more than the counter
        // at the start of this write.
        int guard = BaseCodec.guardCounter;
        StringFormat.write(bundle.name, charset, outputStream);
        // The ordinal is narrowed to a byte; for example, the third constant is written as 2.
        ByteFormat.write((byte)bundle.type.ordinal(), outputStream);
        BooleanFormat.write(bundle.firstFlag, outputStream);
        BooleanFormat.write(bundle.secondFlag, outputStream);
        LongFormat.write(bundle.firstNumber, outputStream);
        LongFormat.write(bundle.secondNumber, outputStream);
        // Advances the shared counter while the shared toggle is on
        if (Toggle.state) {
            guard++;
            BaseCodec.guardCounter = guard;
        }
    }
}
