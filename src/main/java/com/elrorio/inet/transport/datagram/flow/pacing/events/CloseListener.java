/*
 * A single callback that receives the CloseEvent naming the closed stream.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * Told that the peer closed the stream.
 */
public interface CloseListener {

    void onClose(CloseEvent event);
}
