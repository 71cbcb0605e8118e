/*
 * Wraps a data-connection socket as an InputStream whose reads go straight to the socket. close
 * ends the transfer: it closes the socket, then reads the server's reply on the transfer through
 * the client and turns a failed reply into an IOException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads a file from its data connection; closing it closes the connection and reads the server's
 * reply on the transfer.
 */
class SocketInputStream extends InputStream {
    private final FtpClient client;
    private final Socket socket;
    private final InputStream in;
    private boolean closed = false;

    SocketInputStream(FtpClient client, Socket socket) throws IOException {
        this.client = client;
        this.socket = socket;
        this.in = socket.getInputStream();
    }

    public int read() throws IOException {
        return this.in.read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return this.in.read(buffer, offset, length);
    }

    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        // Set before anything can fail, so a second close returns at once and never reads another
        // reply.
        this.closed = true;
        // The socket is closed first, as the server sends its transfer reply only once the data
        // connection ends.
        this.socket.close();
        try {
            this.client.readReply();
        } catch (InetException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
