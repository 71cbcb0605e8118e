/*
 * Adds no fields or behavior of its own. Both constructors pass every argument unchanged to
 * SocketEndpoint: one for a direct connection, one that also names a proxy host, port, user,
 * password and type.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.url.SocketEndpoint;

/**
 * The address of a server, with the proxy to reach it through, if any; its
 * {@link #createSocket()} opens the connection.
 */
public class ConnectionParameters extends SocketEndpoint {

    public ConnectionParameters(String host, int port, int timeout) {
        super(host, port, timeout);
    }

    public ConnectionParameters(String host, int port, int timeout, String proxyHost, int proxyPort,
            String proxyUser, String proxyPassword, String proxyType) {
        super(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
    }
}
