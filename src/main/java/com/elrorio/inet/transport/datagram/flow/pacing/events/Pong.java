/*
 * Carries the value echoed from a Ping, written by writeFields as eight big-endian bytes; Pong
 * does not override process.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The answer to a Ping, with its value.
 */
public class Pong extends Event {

    public final long value;

    public Pong(int channelId, long value) {
        super(PONG, channelId);
        this.value = value;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeLong(value);
    }
}
