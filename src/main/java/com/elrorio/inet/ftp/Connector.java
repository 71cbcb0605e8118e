package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.net.Socket;

/**
 * Opens the data connection of one transfer.
 */
interface Connector {

    /**
     * Opens the data connection and sends <code>title</code>, the command of the transfer.
     */
    Socket connect(String title) throws InetException;

    /**
     * Gives up a connection that is still being opened.
     */
    void release();
}
