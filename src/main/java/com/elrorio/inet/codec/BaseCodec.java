/*
 * Common base for the message codecs, holding a static counter that ListCodec and RecordCodec
 * share.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.Codec;

public abstract class BaseCodec implements Codec<Message> {

    public static int guardCounter;

    protected static final String typeName = "".intern();
}
