/*
 * Builds sessions whose control connection goes to an FTP proxy, and logs in through that proxy.
 * The server's host and port are passed to the proxy either by a separate command or inside the
 * user name, depending on the proxy type.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.url.SocketEndpoint;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Sessions through an FTP proxy: the control connection goes to the proxy, which is told the server
 * as the proxy type says: {@link #SITE} or {@link #OPEN} after a login to the proxy, any other type
 * with the login name <code>user@host:port</code>.
 */
class ProxySessionFactory extends SessionFactory {
    static final String SITE = "SITE";
    static final String OPEN = "OPEN";

    ProxySessionFactory(Object unused) {
    }

    Session createSession(FtpClient client, ConnectionParameters parameters, SSLContext context, String[] cipherSuites,
            Logger logger) throws InetException {
        // The endpoint is the proxy's host and port, with the parameters' timeout. The parameters
        // still name the real server.
        SocketEndpoint proxy = new SocketEndpoint(parameters.getProxyHost(), parameters.getProxyPort(), parameters.getTimeout());
        // Passes false for the proxy flag, unlike the default factory: the proxy here is reached
        // as the FTP endpoint itself.
        return open(client, proxy, parameters, false, context, cipherSuites, logger, false);
    }

    void login(Session session, String user, String password, String account) throws InetException {
        ConnectionParameters parameters = session.getParameters();
        String server = parameters.getHost() + ":" + parameters.getPort();
        String type = parameters.getProxyType();
        // The type is matched ignoring case, and a null type falls through to the user@server
        // form. For example, type "site" with server files:21 logs in to the proxy, sends "SITE
        // files:21", then logs in with the caller's credentials.
        if (SITE.equalsIgnoreCase(type) || OPEN.equalsIgnoreCase(type)) {
            // The parameters' username and password serve as the proxy's own login here, with no
            // account.
            super.login(session, parameters.getUsername(), parameters.getPassword(), null);
            session.sendCommand(type.toUpperCase() + " " + server);
            super.login(session, user, password, account);
            return;
        }
        // For example, user "user" with server files:21 logs in as "user@files:21" with the
        // caller's password and account.
        super.login(session, user + "@" + server, password, account);
    }
}
