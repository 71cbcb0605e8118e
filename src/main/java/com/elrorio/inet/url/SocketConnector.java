/*
 * Static shortcuts that build a throwaway SocketEndpoint and return its createSocket result, so no
 * state is kept between calls.
 */
package com.elrorio.inet.url;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens sockets, straight or through a proxy (see {@link SocketEndpoint}).
 */
public class SocketConnector {

    /**
     * Opens a socket straight to the host.
     *
     * @param timeout connect timeout in milliseconds, 0 for none.
     */
    public static Socket connect(String host, int port, int timeout) throws IOException {
        return new SocketEndpoint(host, port, timeout).createSocket();
    }

    /**
     * Opens a socket to the host through a proxy of the given type.
     */
    public static Socket connect(String host, int port, int timeout, String proxyHost, int proxyPort,
            String proxyUser, String proxyPassword, String proxyType) throws IOException {
        // A null proxyHost makes this open a direct connection, as the first overload does.
        return new SocketEndpoint(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType)
                .createSocket();
    }
}
