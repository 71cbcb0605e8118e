/*
 * Adapts a Session to CommandSource, so code that only knows CommandSource can send a command and
 * get the reply back as its text form.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.CommandSource;
import com.elrorio.inet.cookie.InetException;

/**
 * Lets the readers of the cookie package send their commands on a session.
 */
class SessionAdapter implements CommandSource {
    private final Session session;

    SessionAdapter(Session session) {
        this.session = session;
    }

    public String sendCommand(String command) throws InetException {
        return this.session.sendCommand(command).toString();
    }
}
