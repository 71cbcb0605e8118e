/*
 * IdleEvent.process calls this; StreamReceiver stops only when nothing remains buffered.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * Told that the peer has nothing more to send.
 */
public interface IdleListener {

    void onIdle(IdleEvent event);
}
