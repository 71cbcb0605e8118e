/*
 * Reports through one-element arrays shared with the caller: either the new socket or the
 * exception, never both. The caller should read them only after the thread has finished, e.g.
 * after join, so that the writes are visible.
 */
package com.elrorio.inet.url;

import java.net.Socket;

/**
 * Opens a socket on its own thread, so that the caller can stop waiting.
 */
class ConnectTask implements Runnable {

    private final Socket[] socket;
    private final String host;
    private final int port;
    private final Exception[] error;

    /**
     * @param socket gets the open socket at index 0.
     * @param error gets the failure at index 0.
     */
    ConnectTask(Socket[] socket, String host, int port, Exception[] error) {
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.error = error;
    }

    public void run() {
        try {
            socket[0] = new Socket(host, port);
        } catch (Exception e) {
            error[0] = e;
        }
    }
}
