/*
 * Opens an active-mode data connection. The transfer command is sent first, then the listening
 * socket waits for the server's connection, refuses it if it comes from an unexpected host, wraps
 * it in TLS when data protection is on, and configures it. The listening socket serves one
 * connection only and is always closed when connect ends.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Opens an active data connection: the server connects to a port the client listens on.
 */
class ServerSocketConnector implements Connector {
    private final Session session;
    private final ServerSocket server;
    private final boolean secure;

    ServerSocketConnector(Session session, ServerSocket server, boolean secure) {
        this.session = session;
        this.server = server;
        this.secure = secure;
    }

    public Socket connect(String title) throws InetException {
        try {
            // The command has to go out before accept, because the server connects only after it
            // receives a transfer command. A refused command throws here, so accept is never
            // reached.
            this.session.prepare(title);
            // This waits at most the timeout that activeConnector set on the server socket. A
            // timeout surfaces as an IOException and becomes an InetException.
            Socket socket = this.server.accept();
            if (!this.session.accepts(socket)) {
                IoUtils.closeQuietly(socket);
                throw new InetException("Data connection from " + socket.getInetAddress() + " refused");
            }
            if (this.secure) {
                // Wrapped in client mode, with the handshake started by the first read or write.
                socket = Session.secureSocket(this.session, socket, true);
            }
            Session.configureSocket(this.session, socket);
            return socket;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            // Runs on success too: only the listening socket is closed, and the accepted socket
            // passes to the caller, while the session's current transfer is cleared.
            this.release();
            this.session.finish();
        }
    }

    public void release() {
        IoUtils.closeQuietly(this.server);
    }
}
