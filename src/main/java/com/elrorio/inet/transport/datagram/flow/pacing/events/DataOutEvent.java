/*
 * A DATA_OUT event that carries the arrived parts as a flat int array; it keeps the default
 * process, so passing it to a Handler does nothing.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk has arrived in part: its index, the count of the request answered, and the parts that arrived as pairs
 * of start and length, in order.
 */
public class DataOutEvent extends Event {

    public final int chunkIndex;
    public final int count;
    public final int[] parts;

    public DataOutEvent(int channelId, int chunkIndex, int count, int[] parts) {
        super(DATA_OUT, channelId);
        this.chunkIndex = chunkIndex;
        this.count = count;
        this.parts = parts;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(chunkIndex);
        out.writeInt(count);
        // The array length goes first so fromBytes can size its array; parts {0, 100, 200, 50}
        // take 4+4+4+16 bytes, 33 with the header.
        out.writeInt(parts.length);
        for (int part : parts) {
            out.writeInt(part);
        }
    }
}
