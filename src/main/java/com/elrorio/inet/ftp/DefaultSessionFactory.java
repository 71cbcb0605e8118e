/*
 * Builds plain FTP sessions from one set of connection parameters, which serve as both the
 * endpoint and the session settings.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Plain FTP sessions, straight to the server or through the SOCKS or HTTP proxy of the parameters.
 */
class DefaultSessionFactory extends SessionFactory {

    /**
     * The argument is ignored.
     */
    DefaultSessionFactory(Object unused) {
    }

    Session createSession(FtpClient client, ConnectionParameters parameters, SSLContext context, String[] cipherSuites,
            Logger logger) throws InetException {
        // Whether a proxy host is set is the only thing passed in addition to the parameters.
        return open(client, parameters, parameters, parameters.getProxyHost() != null, context, cipherSuites, logger,
                false);
    }
}
