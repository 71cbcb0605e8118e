/*
 * Opens the TCP connection a Transport runs over and then drives user authentication. connect
 * hands buffered socket streams to open, and close also shuts the socket. login must follow
 * connect, since it sends the service request through the transport's message layer.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.util.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The client side of an SSH transport over a TCP connection, and the
 * user authentication (RFC 4252) that runs over it.
 */
public class TransportClient extends Transport {
    /** The service that runs the authentication requests. */
    public static final String USERAUTH_SERVICE = "ssh-userauth";
    /** The service the authentication requests ask for. */
    public static final String CONNECTION_SERVICE = "ssh-connection";

    /**
     * Null until connect; kept so close can shut the socket as well.
     */
    private Socket socket;

    public TransportClient(TransportConfiguration configuration) {
        super(configuration);
    }

    /**
     * Connects, exchanges the identification strings and runs the first key
     * exchange.
     */
    public void connect(String host, int port) throws IOException {
        socket = new Socket(host, port);
        try {
            // Disables Nagle's algorithm so small SSH packets go out at once.
            socket.setTcpNoDelay(true);
            open(host, new BufferedInputStream(socket.getInputStream()),
                new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException | RuntimeException e) {
            // On any failure, including an unsupported version or a rejected host key, the streams
            // and socket are closed before the exception propagates.
            close();
            throw e;
        }
    }

    protected void close() {
        super.close();
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Requests the user authentication service, then runs the requests in
     * their order for the connection service until one succeeds.
     *
     * @throws AuthenticationException the error of the last request if it is
     *         one (a {@link com.elrorio.inet.ssh.authentication.RequestFailureException}
     *         holds the methods that can continue), else one caused by it
     * @throws IOException the error of the last request if it is one
     */
    public void login(User user, AuthenticationRequest[] requests) throws IOException, AuthenticationException {
        // SERVICE_ACCEPT is registered only now; before login it would arrive as SshMsgUnknown.
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        sendMessage(new SshMsgServiceRequest(USERAUTH_SERVICE));
        Message reply = receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept)) throw new TransportException("Service not accepted: " + reply);

        Throwable error = null;
        for (int i = 0; i < requests.length; i++) {
            // Each request gets the user, the target service and this transport before it runs.
            // The first success ends login; otherwise only the last request's error is kept.
            requests[i].setUser(user);
            requests[i].setServiceName(CONNECTION_SERVICE);
            requests[i].setTransportSession(this);
            requests[i].run();
            if (requests[i].isSuccessful()) return;
            error = requests[i].getError();
        }
        // An empty request array leaves error null, giving an AuthenticationException with no
        // cause.
        if (error instanceof AuthenticationException) throw (AuthenticationException) error;
        if (error instanceof IOException) throw (IOException) error;
        AuthenticationException e = new AuthenticationException("No authentication request succeeded");
        e.initCause(error);
        throw e;
    }
}
