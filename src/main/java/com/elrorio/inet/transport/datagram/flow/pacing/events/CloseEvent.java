/*
 * A header-only event for one stream, five bytes on the wire; process passes it to the handler's
 * onClose.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

import java.io.DataOutputStream;

/**
 * The stream is given up.
 */
public class CloseEvent extends Event {

    public CloseEvent(int channelId) {
        super(CLOSE, channelId);
    }

    @Override
    public void process(Handler handler) {
        handler.onClose(this);
    }

    void writeFields(DataOutputStream out) {
    }
}
