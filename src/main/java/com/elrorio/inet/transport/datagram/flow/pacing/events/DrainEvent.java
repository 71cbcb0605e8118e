/*
 * A header-only DRAIN event; it keeps the default process, so passing it to a Handler does
 * nothing.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;

/**
 * The receiver has all of the stream and stops.
 */
public class DrainEvent extends Event {

    public DrainEvent(int channelId) {
        super(DRAIN, channelId);
    }

    void writeFields(DataOutputStream out) {
    }
}
