/*
 * A DATA event. writeFields emits the chunk index, offset, payload length and bytes, then the
 * total, in the order Event.fromBytes reads them back, and process passes the event to onData.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A piece of a chunk: the chunk's index, where the piece goes in it, the piece and the chunk's size in bytes.
 */
public class DataEvent extends Event {

    public final int chunkIndex;
    public final int offset;
    public final byte[] payload;
    public final int total;

    public DataEvent(int stream, int chunkIndex, int offset, byte[] payload, int total) {
        super(DATA, stream);
        this.chunkIndex = chunkIndex;
        this.offset = offset;
        // The payload array is stored by reference, not copied.
        this.payload = payload;
        this.total = total;
    }

    @Override
    public void process(Handler handler) {
        handler.onData(this);
    }

    /**
     * With a 3-byte payload the datagram is 5 header bytes plus 4+4+4+3+4, 24 bytes in all.
     */
    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(chunkIndex);
        out.writeInt(offset);
        out.writeInt(payload.length);
        out.write(payload);
        out.writeInt(total);
    }
}
