package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk has arrived in part: its index, the count of the request answered, and the parts that arrived as pairs
 * of start and length, in order.
 */
public class DataOutEvent extends Event {

    public final int offset;
    public final int count;
    public final int[] lengths;

    public DataOutEvent(int channelId, int offset, int count, int[] lengths) {
        super(DATA_OUT, channelId);
        this.offset = offset;
        this.count = count;
        this.lengths = lengths;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(offset);
        out.writeInt(count);
        out.writeInt(lengths.length);
        for (int length : lengths) {
            out.writeInt(length);
        }
    }
}
