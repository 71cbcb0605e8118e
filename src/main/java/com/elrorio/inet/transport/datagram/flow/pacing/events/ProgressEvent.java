package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk has arrived whole: its index and the count of the request answered.
 */
public class ProgressEvent extends Event {

    public final int offset;
    public final int count;

    public ProgressEvent(int channelId, int offset, int count) {
        super(PROGRESS, channelId);
        this.offset = offset;
        this.count = count;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(offset);
        out.writeInt(count);
    }
}
