/*
 * Opens FTPS sessions. Port 990 means implicit TLS, with the handshake before the greeting; any
 * other port means explicit TLS, where AUTH with the client's protocol and then the handshake
 * follow the greeting. login adds data-channel protection after the usual login.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * FTPS sessions: implicit TLS on port 990, else explicit (AUTH with the client's protocol); after
 * the login the data connections are protected too (PBSZ 0, PROT P).
 */
class SslSessionFactory extends SessionFactory {
    static final int IMPLICIT_PORT = 990;

    SslSessionFactory(Object unused) {
    }

    Session createSession(FtpClient client, ConnectionParameters parameters, SSLContext context, String[] cipherSuites,
            Logger logger) throws InetException {
        // Only port 990 selects implicit TLS; port 21, for example, gives explicit AUTH.
        boolean implicit = parameters.getPort() == IMPLICIT_PORT;
        // The parameters serve as both the endpoint and the settings; a proxy host turns on
        // proxied data connections.
        Session session = open(client, parameters, parameters, parameters.getProxyHost() != null, context,
                cipherSuites, logger, implicit);
        if (!implicit) {
            try {
                session.sendCommand("AUTH " + client.getProtocol());
                session.secureControl();
            } catch (InetException e) {
                // A failed AUTH or handshake disconnects the session before the exception goes on.
                session.disconnect();
                throw e;
            }
        }
        return session;
    }

    void login(Session session, String user, String password, String account) throws InetException {
        super.login(session, user, password, account);
        // PBSZ 0 is sent before PROT P is set, and both come only after the login has run.
        session.sendCommand("PBSZ 0");
        session.setProtection('P');
    }
}
