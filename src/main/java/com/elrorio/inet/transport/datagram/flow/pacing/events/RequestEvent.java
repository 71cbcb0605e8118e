/*
 * A query event of three ints, written in field order as twelve bytes; process calls onRequest,
 * where StreamReceiver answers with progress or with the parts it holds.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The sender asks how far a chunk has come: the chunk's index, a count the answer carries back, the chunk's size.
 */
public class RequestEvent extends Event {

    public final int chunkIndex;
    public final int count;
    /**
     * Size in bytes of the chunk the receiver creates when it has none for chunkIndex.
     */
    public final int total;

    /**
     * The stream argument is passed on as the channel id.
     */
    public RequestEvent(int stream, int chunkIndex, int count, int total) {
        super(REQUEST, stream);
        this.chunkIndex = chunkIndex;
        this.count = count;
        this.total = total;
    }

    @Override
    public void process(Handler handler) {
        handler.onRequest(this);
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(chunkIndex);
        out.writeInt(count);
        out.writeInt(total);
    }
}
