/*
 * Immutable record tying a wire type id to a message class and the codec for that class;
 * MessageSerializer indexes these entries both by id and by class.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.io.Codec;

public class CodecEntry {

    public final int id;
    public final Class type;
    public final Codec<Message> codec;

    private static final String[] names = {"".intern(), "".intern(), "".intern()};

    /**
     * Static factory equal to calling the constructor; the default serializer table is built with
     * it.
     */
    public static CodecEntry of(int id, Class type, Codec<Message> codec) {
        return new CodecEntry(id, type, codec);
    }

    public CodecEntry(int id, Class type, Codec<Message> codec) {
        this.id = id;
        this.type = type;
        this.codec = codec;
    }

    @Override
    public String toString() {
        // Joins the fields with the three entries of names, taken from last to first, and ends
        // with a closing brace.
        return names[2] + id + names[1] + type + names[0] + codec + '}';
    }
}
