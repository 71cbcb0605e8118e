/*
 * Base of the paced-flow datagrams. toBytes writes the stream and kind and lets the subclass
 * append its fields; fromBytes reads the same header and rebuilds the subclass from the kind byte.
 * Each subclass's writeFields and its case in fromBytes must agree field by field. source and
 * destination are set by the code that sends or receives the event and never go on the wire.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * One datagram of a paced flow. On the wire: the stream id (int), the kind (byte), then the fields of the kind.
 */
public abstract class Event {

    /**
     * The kind byte on the wire; each value pairs one subclass constructor with one case in
     * fromBytes.
     */
    static final int DATA = 0;
    static final int REQUEST = 1;
    static final int PING = 2;
    static final int PONG = 3;
    static final int IDLE = 4;
    static final int CLOSE = 5;
    static final int DRAIN = 6;
    static final int HEARTBEAT = 7;
    static final int PROGRESS = 8;
    static final int DATA_OUT = 9;

    /** Stream the event belongs to. */
    public final int stream;
    /** Where a received event came from. */
    public InetSocketAddress source;
    /** Where an event is to be sent. */
    public InetSocketAddress destination;

    private final int kind;

    Event(int kind, int stream) {
        this.kind = kind;
        this.stream = stream;
    }

    /**
     * Hands the event to the handler's method for its kind. Kinds that only a sender receives do nothing here.
     */
    public void process(Handler handler) {
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(stream);
        // writeByte keeps the low 8 bits, which is enough for kinds 0 to 9.
        out.writeByte(kind);
        writeFields(out);
        out.flush();
        return bytes.toByteArray();
    }

    abstract void writeFields(DataOutputStream out) throws IOException;

    public static Event fromBytes(byte[] data, int length) throws IOException {
        // Only the first length bytes are decoded, so a reused receive buffer can be passed whole;
        // a short datagram ends in EOFException, and trailing bytes are ignored.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
        int stream = in.readInt();
        int kind = in.readByte();
        switch (kind) {
            case DATA:
                // Java evaluates arguments left to right, so the reads happen in wire order: chunk
                // index, offset, payload, total.
                return new DataEvent(stream, in.readInt(), in.readInt(), readArray(in), in.readInt());
            case REQUEST:
                return new RequestEvent(stream, in.readInt(), in.readInt(), in.readInt());
            case PING:
                return new Ping(stream, in.readLong());
            case PONG:
                return new Pong(stream, in.readLong());
            case IDLE:
                return new IdleEvent(stream);
            case CLOSE:
                return new CloseEvent(stream);
            case DRAIN:
                return new DrainEvent(stream);
            case HEARTBEAT:
                return new Heartbeat(stream);
            case PROGRESS:
                return new ProgressEvent(stream, in.readInt(), in.readInt());
            case DATA_OUT:
                // The values are read into locals because the part count must be known before the
                // array can be sized and filled.
                int chunkIndex = in.readInt();
                int count = in.readInt();
                int[] parts = new int[in.readInt()];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = in.readInt();
                }
                return new DataOutEvent(stream, chunkIndex, count, parts);
            default:
                throw new IOException("Unknown event kind " + kind);
        }
    }

    /**
     * The leading int gives the byte count; readFully throws EOFException if fewer bytes remain.
     */
    static byte[] readArray(DataInputStream in) throws IOException {
        byte[] array = new byte[in.readInt()];
        in.readFully(array);
        return array;
    }

    @Override
    public String toString() {
        // Addresses print as null until they are set, as in "CloseEvent[7, null -> null]".
        return getClass().getSimpleName() + '[' + stream + ", " + source + " -> " + destination + ']';
    }
}
