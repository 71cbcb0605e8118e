/*
 * Base of the session factories: a subclass's createSession opens a session, as SslSessionFactory
 * does through the static open, and login then authenticates it. open makes the socket from the
 * endpoint, wraps it in a Session with the client's encoding, runs the TLS handshake first when
 * implicit, and reads the greeting. If anything fails after the Session exists, it is disconnected
 * before the exception goes on.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.url.SocketEndpoint;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * Opens the sessions of an {@link FtpClient} and logs them in: plain ({@link FtpClient#DEFAULT_FACTORY}),
 * in TLS ({@link FtpClient#SSL_FACTORY}) or through an FTP proxy ({@link FtpClient#PROXY_FACTORY}).
 */
public abstract class SessionFactory {

    abstract Session createSession(FtpClient client, ConnectionParameters parameters, SSLContext context,
            String[] cipherSuites, Logger logger) throws InetException;

    /**
     * Logs in with USER, then PASS and ACCT as far as the server asks for them.
     */
    void login(Session session, String user, String password, String account) throws InetException {
        Reply reply = session.sendCommand("USER " + user);
        // 331 asks for a password; any other reply skips PASS, so a server that accepts USER alone
        // never receives one.
        if (reply.getCode() == 331) {
            reply = session.sendCommand("PASS " + password);
        }
        // 332 asks for an account, whether it came after USER or after PASS; the reply to ACCT is
        // not checked here.
        if (reply.getCode() == 332) {
            session.sendCommand("ACCT " + account);
        }
    }

    /**
     * Connects to <code>target</code> and reads the greeting, after the TLS handshake if <code>implicit</code>.
     *
     * @param proxied whether data connections go through the proxy of <code>parameters</code>
     */
    static Session open(FtpClient client, SocketEndpoint target, ConnectionParameters parameters, boolean proxied,
            SSLContext context, String[] cipherSuites, Logger logger, boolean implicit) throws InetException {
        Socket socket;
        try {
            socket = target.createSocket();
        } catch (IOException e) {
            // No Session exists yet, so there is nothing to close; the IOException is wrapped so
            // callers only handle InetException.
            throw new InetException(e.getMessage(), e);
        }
        Session session = new Session(socket, parameters, proxied, target.getHost(), target.getPort(), context,
                cipherSuites, logger, client.getEncoding());
        try {
            if (implicit) {
                session.secureControl();
            }
            // 120: the server is ready in a moment; 220 follows
            if (session.readReply().getCode() < 200) {
                session.readReply();
            }
            return session;
        } catch (InetException e) {
            // Closes the socket the Session now holds, so a failed handshake or greeting does not
            // leave it open.
            session.disconnect();
            throw e;
        }
    }
}
