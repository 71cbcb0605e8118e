/*
 * An event without fields that calls onIdle on the handler when processed; writeFields adds
 * nothing to what Event writes.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;

/**
 * The sender has sent all it had.
 */
public class IdleEvent extends Event {

    public IdleEvent(int channelId) {
        super(IDLE, channelId);
    }

    @Override
    public void process(Handler handler) {
        handler.onIdle(this);
    }

    void writeFields(DataOutputStream out) {
    }
}
