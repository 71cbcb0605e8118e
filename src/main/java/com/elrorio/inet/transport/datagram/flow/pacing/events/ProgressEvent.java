/*
 * Sent by StreamReceiver when a requested chunk is complete or already handed on; writeFields puts
 * chunkIndex then count as two four-byte ints.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk has arrived whole: its index and the count of the request answered.
 */
public class ProgressEvent extends Event {

    public final int chunkIndex;
    /**
     * Copied unchanged from the count of the RequestEvent being answered.
     */
    public final int count;

    public ProgressEvent(int channelId, int chunkIndex, int count) {
        super(PROGRESS, channelId);
        this.chunkIndex = chunkIndex;
        this.count = count;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(chunkIndex);
        out.writeInt(count);
    }
}
