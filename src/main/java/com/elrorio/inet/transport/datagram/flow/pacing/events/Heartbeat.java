/*
 * An event with no fields of its own: writeFields writes nothing, and it does not override
 * process.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;

/**
 * The receiver waits for the sender's first packet.
 */
public class Heartbeat extends Event {

    public Heartbeat(int channelId) {
        super(HEARTBEAT, channelId);
    }

    void writeFields(DataOutputStream out) {
    }
}
