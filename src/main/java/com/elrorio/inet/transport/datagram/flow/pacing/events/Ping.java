/*
 * A probe event carrying one long: writeFields sends it as eight big-endian bytes, and process
 * hands it to onPing, where StreamReceiver echoes the value back in a Pong.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A probe whose value comes back in a Pong.
 */
public class Ping extends Event {

    public final long value;

    public Ping(int channelId, long value) {
        super(PING, channelId);
        this.value = value;
    }

    @Override
    public void process(Handler handler) {
        handler.onPing(this);
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeLong(value);
    }
}
