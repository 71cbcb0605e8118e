/*
 * Dispatcher calls onReceive on its receive thread for each event whose stream is registered.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * Takes every event that arrives for a stream.
 */
public interface Listener {

    void onReceive(Event event);
}
