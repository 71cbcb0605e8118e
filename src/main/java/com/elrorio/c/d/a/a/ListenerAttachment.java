/*
 * Attaches one receiver to a shared collection of session receivers and later removes it.
 * setAttach decides whether attach adds the receiver or only remembers it, and detach always
 * removes whatever was remembered last.
 */
package com.elrorio.c.d.a.a;

import com.elrorio.c.d.a.SessionEventListener;

import java.util.Collection;

/**
 * Attaches one receiver to the receivers of a session's events, and takes it off again.
 */
public class ListenerAttachment {

    private final Collection<SessionEventListener> receivers;
    private boolean attach;
    private SessionEventListener receiver;

    /** @param receivers the session's receivers (the controller's transfer listeners) */
    public ListenerAttachment(Collection<SessionEventListener> receivers) {
        this.receivers = receivers;
    }

    /** Whether {@link #attach(SessionEventListener)} attaches the receiver to the session or only remembers it. */
    public void setAttach(boolean attach) {
        this.attach = attach;
    }

    public void attach(SessionEventListener receiver) {
        // Only the latest receiver is kept, so after two attach calls detach removes just the
        // second one.
        this.receiver = receiver;
        if (attach) {
            receivers.add(receiver);
        }
    }

    /** Takes the receiver off the session. */
    public void detach() {
        receivers.remove(receiver);
    }
}
