/*
 * Carries one event of the session's client onward to the session's receivers, with the client's
 * event as the source.
 */
package com.elrorio.c.d.a;

import java.util.EventObject;

/**
 * An event of the session's client, handed on to the receivers attached to the session; the source is the
 * client's own event.
 */
public class SessionEvent extends EventObject {

    public SessionEvent(Object source) {
        super(source);
    }
}
