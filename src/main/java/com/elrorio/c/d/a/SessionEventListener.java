/*
 * A callback that gets each event of the session's client while it is attached.
 */
package com.elrorio.c.d.a;

import java.util.EventListener;

/**
 * Receives the events of the session's client while it is attached.
 */
public interface SessionEventListener extends EventListener {

    void receive(SessionEvent event);
}
