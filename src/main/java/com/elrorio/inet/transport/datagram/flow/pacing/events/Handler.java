/*
 * Gathers every per-stream callback in one interface; an event's process method picks which one it
 * calls.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * The receiving end of a stream: one method for each kind of event it is sent.
 */
public interface Handler extends DataListener, IdleListener, CloseListener {

    void onRequest(RequestEvent event);

    void onPing(Ping event);
}
