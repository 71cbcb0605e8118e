/*
 * Checks MessageSerializer's round trip. Messages written one after another into a byte stream
 * must read back in order, each as the same class with equal public fields, with no bytes left
 * over. Kinds sharing a payload shape must decode to their own class. An unknown type id must be
 * refused with a fixed message. Kinds carrying text are expected to fail with
 * UnsupportedEncodingException. TestLicense.grant runs once before all tests.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.Bundle;
import com.elrorio.inet.remote.protocol.BundleType;
import com.elrorio.inet.remote.protocol.message.*;
import com.elrorio.util.TestLicense;
import com.elrorio.util.Unit;
import com.elrorio.util.io.format.BytesFormat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MessageSerializerTest {

    /**
     * JUnit builds a new test instance per method by default, so each test gets its own default
     * serializer.
     */
    private final MessageSerializer serializer = MessageSerializer.createDefault();

    @BeforeAll
    static void license() {
        TestLicense.grant();
    }

    @Test
    void writesAndReadsBackEachKindWithoutText() throws Exception {
        // Edge values are included: a negative pair member, zero with Integer.MAX_VALUE, a
        // negative single int and an empty list. IntPairMessage appears twice, so a kind that is
        // used again must still decode.
        Message[] messages = {
                new OpeningMessage(), new IntPairMessage(3, -4), new BareMessage(), new MarkerMessage(),
                new NullMessage(), new RemoteMessage(), new ByteArrayMessage(new byte[] {1, 2, 3}),
                new ListMessage(new ArrayList<Bundle>()), new IntMessage(21), new SingleIntMessage(-23),
                new BytesMessage(new byte[] {9, 8}), new EmptyMessage(), new IntPairMessage(0, Integer.MAX_VALUE)
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing back to back into one stream checks that every message is self-delimiting: each
        // read must stop exactly at the next message.
        for (Message message : messages) {
            serializer.writeTo(message, out);
        }
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        for (Message message : messages) {
            assertSameMessage(message, serializer.readFrom(in));
        }
        // End of stream shows the reads consumed exactly the bytes written, no more and no fewer.
        assertEquals(-1, in.read());
    }

    @Test
    void kindsOfOneShapeStayApart() throws Exception {
        // The same value 5 goes into kinds of equal shape, so only the type id can tell them apart
        // on reading.
        assertSameMessage(new IntMessage(5), roundTrip(new IntMessage(5)));
        assertSameMessage(new SingleIntMessage(5), roundTrip(new SingleIntMessage(5)));
        assertSameMessage(new BytesMessage(new byte[] {5}), roundTrip(new BytesMessage(new byte[] {5})));
        assertSameMessage(new ByteArrayMessage(new byte[] {5}), roundTrip(new ByteArrayMessage(new byte[] {5})));
    }

    @Test
    void unknownTypeIdIsRefused() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The single byte 99 lands where readFrom reads a type id, and the error text carries that
        // number as read.
        BytesFormat.write(new byte[] {99}, out);
        IOException e = assertThrows(IOException.class,
                () -> serializer.readFrom(new ByteArrayInputStream(out.toByteArray())));
        assertEquals("Unknown message type 99", e.getMessage());
    }

    // The codecs' charset constant is an emptied literal: every kind that carries text, a listing
    // entry among them, stops there.
    @Test
    void kindsWithTextStopAtTheEmptiedCharset() {
        // The entry is used alone and inside a list, so both the single-entry and list kinds are
        // covered.
        Bundle entry = new Bundle("a.txt", BundleType.FILE, false, true, 12, 34);
        List<Message> messages = Arrays.asList(
                new TextMessage("t"), new StringPairMessage("a", "b"), new QualifiedStringMessage("q"),
                new BundleMessage(entry), new NamedStringMessage("n"), new StringMessage("s"),
                new ListMessage(Arrays.asList(entry)), new PlainStringMessage("p"), new DualStringMessage("a", "b"),
                new LabelMessage("l"), new StringBoolMessage("s", true), new NamedPairMessage("n", "v"),
                new StringLongMessage("s", 1), new ExtendedMessage("e", 1, Unit.values()[0], true, false),
                new TaggedStringMessage("t", 1, true), new StringIntBytesMessage("s", 1, new byte[] {1}));
        for (Message message : messages) {
            // The class name is the failure message, so any kind that round-trips without error is
            // named in the report.
            assertThrows(UnsupportedEncodingException.class, () -> roundTrip(message), message.getClass().getName());
        }
    }

    /**
     * Writes into a fresh buffer and reads one message back. Trailing bytes are not checked here,
     * unlike in the stream test.
     */
    private Message roundTrip(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.writeTo(message, out);
        return serializer.readFrom(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Compares classes, then every public field, inherited ones included, by reflection. Wrapping
     * each value in a one-element array lets Arrays.deepEquals compare byte arrays by content and
     * treat two nulls as equal. Non-public fields are not compared.
     */
    private static void assertSameMessage(Message expected, Message actual) throws IllegalAccessException {
        assertEquals(expected.getClass(), actual.getClass());
        for (Field field : expected.getClass().getFields()) {
            assertTrue(Arrays.deepEquals(new Object[] {field.get(expected)}, new Object[] {field.get(actual)}),
                    expected.getClass().getSimpleName() + "." + field.getName());
        }
    }
}
