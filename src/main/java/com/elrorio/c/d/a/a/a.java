package com.elrorio.c.d.a.a;

import com.elrorio.c.d.a.c;

import java.util.Collection;

/**
 * Attaches one receiver to the receivers of a session's events, and takes it off again.
 */
public class a {

    private final Collection<c> receivers;
    private boolean attach;
    private c receiver;

    /** @param receivers the session's receivers (the controller's transfer listeners) */
    public a(Collection<c> receivers) {
        this.receivers = receivers;
    }

    /** Whether {@link #a(c)} attaches the receiver to the session or only remembers it. */
    public void a(boolean attach) {
        this.attach = attach;
    }

    public void a(c receiver) {
        this.receiver = receiver;
        if (attach) {
            receivers.add(receiver);
        }
    }

    /** Takes the receiver off the session. */
    public void b() {
        receivers.remove(receiver);
    }
}
