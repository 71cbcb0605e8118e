/*
 * Frames each Message on the wire as a length-prefixed byte block whose first byte is a type id
 * and whose remainder is the body written by that type's codec. Writing looks up the entry by the
 * message's exact runtime class and writes the id and body into inBuffer. It then wraps that
 * buffer as one BytesFormat block in outBuffer and copies the block to the stream. Reading takes
 * one whole block and dispatches on its first byte to the codec registered for that id. Both
 * buffers belong to the instance and are reused on every write without locking.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.BareMessage;
import com.elrorio.inet.remote.protocol.message.BundleMessage;
import com.elrorio.inet.remote.protocol.message.ByteArrayMessage;
import com.elrorio.inet.remote.protocol.message.BytesMessage;
import com.elrorio.inet.remote.protocol.message.DualStringMessage;
import com.elrorio.inet.remote.protocol.message.EmptyMessage;
import com.elrorio.inet.remote.protocol.message.ExtendedMessage;
import com.elrorio.inet.remote.protocol.message.IntMessage;
import com.elrorio.inet.remote.protocol.message.IntPairMessage;
import com.elrorio.inet.remote.protocol.message.LabelMessage;
import com.elrorio.inet.remote.protocol.message.ListMessage;
import com.elrorio.inet.remote.protocol.message.MarkerMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.NamedPairMessage;
import com.elrorio.inet.remote.protocol.message.NamedStringMessage;
import com.elrorio.inet.remote.protocol.message.NullMessage;
import com.elrorio.inet.remote.protocol.message.OpeningMessage;
import com.elrorio.inet.remote.protocol.message.PlainStringMessage;
import com.elrorio.inet.remote.protocol.message.QualifiedStringMessage;
import com.elrorio.inet.remote.protocol.message.RemoteMessage;
import com.elrorio.inet.remote.protocol.message.SingleIntMessage;
import com.elrorio.inet.remote.protocol.message.StringBoolMessage;
import com.elrorio.inet.remote.protocol.message.StringIntBytesMessage;
import com.elrorio.inet.remote.protocol.message.StringLongMessage;
import com.elrorio.inet.remote.protocol.message.StringMessage;
import com.elrorio.inet.remote.protocol.message.StringPairMessage;
import com.elrorio.inet.remote.protocol.message.TaggedStringMessage;
import com.elrorio.inet.remote.protocol.message.TextMessage;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.Codec;
import com.elrorio.util.io.format.ByteFormat;
import com.elrorio.util.io.format.BytesFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class MessageSerializer implements Codec<Message> {

    // Wire type id, message class and codec of every known message
    private static final CodecEntry[] ENTRIES =
        {
                CodecEntry.of(0, OpeningMessage.class, new OpeningCodec()),
                CodecEntry.of(1, IntPairMessage.class, new IntPairCodec()),
                CodecEntry.of(2, BareMessage.class, new BareCodec()),
                CodecEntry.of(3, TextMessage.class, new TextCodec()),
                CodecEntry.of(4, MarkerMessage.class, new MarkerCodec()),
                CodecEntry.of(5, NullMessage.class, new NullCodec()),
                CodecEntry.of(6, RemoteMessage.class, new RemoteCodec()),
                CodecEntry.of(7, StringPairMessage.class, new StringPairCodec()),
                CodecEntry.of(8, QualifiedStringMessage.class, new QualifiedStringCodec()),
                CodecEntry.of(9, BundleMessage.class, new BundleCodec()),
                CodecEntry.of(10, NamedStringMessage.class, new NamedStringCodec()),
                CodecEntry.of(11, ByteArrayMessage.class, new ByteArrayCodec()),
                CodecEntry.of(12, StringMessage.class, new StringCodec()),
                CodecEntry.of(13, ListMessage.class, new ListCodec()),
                CodecEntry.of(14, PlainStringMessage.class, new PlainStringCodec()),
                CodecEntry.of(15, DualStringMessage.class, new DualStringCodec()),
                CodecEntry.of(16, LabelMessage.class, new LabelCodec()),
                CodecEntry.of(17, StringBoolMessage.class, new StringBoolCodec()),
                CodecEntry.of(18, NamedPairMessage.class, new NamedPairCodec()),
                CodecEntry.of(19, StringLongMessage.class, new StringLongCodec()),
                CodecEntry.of(20, ExtendedMessage.class, new ExtendedCodec()),
                CodecEntry.of(21, IntMessage.class, new IntCodec()),
                CodecEntry.of(22, TaggedStringMessage.class, new TaggedStringCodec()),
                CodecEntry.of(23, SingleIntMessage.class, new SingleIntCodec()),
                CodecEntry.of(24, StringIntBytesMessage.class, new StringIntBytesCodec()),
                CodecEntry.of(25, BytesMessage.class, new BytesCodec()),
                CodecEntry.of(26, EmptyMessage.class, new EmptyCodec())
        };

    /**
     * Both maps are filled from the same entries; a later entry with a repeated id or class
     * replaces the earlier one in that map.
     */
    private final Map<Integer, CodecEntry> byId;
    private final Map<Class, CodecEntry> byType;
    /**
     * Holds the type id and body of the message being written; encodeBody clears it first.
     */
    private final ByteArrayBuffer inBuffer;
    /**
     * Holds the length-framed copy of inBuffer that flushTo sends.
     */
    private final ByteArrayBuffer outBuffer;

    /**
     * Each call gets its own maps and buffers but shares the codec instances held in the static
     * ENTRIES array.
     */
    public static MessageSerializer createDefault() {
        return new MessageSerializer(ENTRIES);
    }

    /**
     * The maps must exist before register runs. With no entries, every read fails with an
     * unknown-type IOException and every write throws NullPointerException at the entry lookup.
     */
    public MessageSerializer(CodecEntry... codecEntries) {
        byId = CollectionFactory.newMap();
        byType = CollectionFactory.newMap();
        inBuffer = new ByteArrayBuffer(2048);
        outBuffer = new ByteArrayBuffer(2048);
        register(codecEntries);
    }

    public Message readFrom(InputStream inputStream) throws IOException {
        // Consumes exactly one framed block before decoding, so the codec's reads are confined to
        // this message's bytes.
        return decodeBody(readBytes(inputStream));
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        // Encoding must finish before flushTo, which frames whatever inBuffer holds at that
        // moment.
        encodeBody(message2);
        flushTo(outputStream);
    }

    private void register(CodecEntry[] codecEntries) {
        for (final CodecEntry codecEntry : codecEntries) {
            byId.put(codecEntry.id, codecEntry);
            byType.put(codecEntry.type, codecEntry);
        }
    }

    private ByteArrayInputStream readBytes(InputStream inputStream) throws IOException {
        // The outer length prefix written by flushTo tells BytesFormat how many bytes belong to
        // this message.
        byte[] bytes = BytesFormat.read(inputStream);

        return new ByteArrayInputStream(bytes);
    }

    // The first byte of a frame is the type id, the rest is the message body
    private Message decodeBody(ByteArrayInputStream byteArrayInputStream)
        throws IOException
    {
        // Masking keeps only the low eight bits, giving 0..255 to match the byte cast in
        // encodeBody; id 26 is written as byte 26 and read back as 26.
        int i = ByteFormat.read(byteArrayInputStream) & 0xff;
        CodecEntry codecEntry = byId.get(i);
        // An id with no entry, such as 27 under the default table, fails the read. The whole frame
        // has already been taken from the stream, so the next read starts at the next frame.
        if (codecEntry == null) {
            throw new IOException("Unknown message type " + i);
        }
        // The codec reads from the in-memory frame, not from the caller's stream.
        return codecEntry.codec.readFrom(byteArrayInputStream);
    }

    private void encodeBody(Message message2) throws IOException {
        // The buffer is reused, so clearing it drops the previous message's bytes.
        inBuffer.clear();
        // Lookup uses the exact runtime class, so a subclass of a registered message finds no
        // entry and codecEntry.id then throws NullPointerException.
        CodecEntry codecEntry = byType.get(message2.getClass());
        // The id is narrowed to one byte, so only ids 0..255 survive the round trip through
        // decodeBody's mask.
        ByteFormat.write((byte)codecEntry.id, inBuffer);
        codecEntry.codec.writeTo(message2, inBuffer);
    }

    private void flushTo(OutputStream outputStream) throws IOException {
        outBuffer.clear();
        // Writes the first count bytes of inBuffer as one length-prefixed block, the framing that
        // readBytes expects.
        BytesFormat.writeRange(inBuffer.data(), 0, inBuffer.count(), outBuffer);
        outBuffer.copyTo(outputStream);
        // Flushes after every message, so a buffered stream sends each frame at once.
        outputStream.flush();
    }
}
