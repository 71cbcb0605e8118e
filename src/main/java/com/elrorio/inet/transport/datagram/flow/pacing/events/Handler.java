package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * The receiving end of a stream: one method for each kind of event it is sent.
 */
public interface Handler extends Flushable, Notifier, Closer {

    void onRequest(RequestEvent event);

    void onEvent(Ping event);
}
