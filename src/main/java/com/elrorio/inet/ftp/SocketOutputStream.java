/*
 * Wraps a data-connection socket as an OutputStream whose writes go straight to the socket. close
 * ends the upload: it flushes, closes the socket so the server sees the end of the data, then
 * reads the transfer reply through the client, turning a failed reply into an IOException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes a file to its data connection; closing it closes the connection and reads the server's
 * reply on the transfer.
 */
class SocketOutputStream extends OutputStream {
    private final FtpClient client;
    private final Socket socket;
    private final OutputStream out;
    private boolean closed = false;

    SocketOutputStream(FtpClient client, Socket socket) throws IOException {
        this.client = client;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public void write(int b) throws IOException {
        this.out.write(b);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
    }

    public void flush() throws IOException {
        this.out.flush();
    }

    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        // Set first, so a second close returns at once and never reads another reply.
        this.closed = true;
        // Flushed before the socket closes, so no written byte is left behind in the stream.
        this.out.flush();
        this.socket.close();
        try {
            this.client.readReply();
        } catch (InetException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
