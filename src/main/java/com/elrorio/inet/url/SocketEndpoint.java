/*
 * Opens a TCP socket to host and port, either directly or by connecting to a proxy and running its
 * handshake on that same socket, which is then returned as the tunnel. createSocket chooses the
 * path from proxyHost and proxyType. connectHttp and connectSocks each write a request, read the
 * reply and throw IOException on any refusal, and createSocket closes the socket when that
 * happens. Credentials are read only when createSocket runs, so the setters affect later calls.
 */
package com.elrorio.inet.url;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Where and how to open a socket: straight to the host, or through a SOCKS 5
 * or an HTTP proxy (CONNECT), as the proxy type says.
 */
public class SocketEndpoint {

    /** Proxy type of a SOCKS 5 proxy. */
    public static final String SOCKS = "SOCKS";

    /** Proxy type of an HTTP proxy that tunnels with CONNECT. */
    public static final String HTTP = "HTTP";

    private final String host;
    private final int port;
    private final int timeout;
    /**
     * Null means no proxy, and the three-argument constructor leaves it so.
     */
    private String proxyHost;
    private int proxyPort;
    private String username;
    private String password;
    private String proxyType;

    /**
     * Opens sockets straight to the host.
     *
     * @param timeout connect timeout in milliseconds, 0 for none.
     */
    public SocketEndpoint(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Opens sockets through a proxy.
     *
     * @param proxyType {@link #SOCKS} (or "SOCKS5") or {@link #HTTP}, in any case.
     */
    public SocketEndpoint(String host, int port, int timeout, String proxyHost, int proxyPort, String proxyUser,
            String proxyPassword, String proxyType) {
        this(host, port, timeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.username = proxyUser;
        this.password = proxyPassword;
        this.proxyType = proxyType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyType() {
        return proxyType;
    }

    /**
     * Returns the user name given to the proxy.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the password given to the proxy.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Opens a socket connected to the host.
     *
     * @throws IOException if the host or the proxy cannot be reached, the proxy
     *         refuses, or the proxy type is unknown.
     */
    public Socket createSocket() throws IOException {
        if (proxyHost == null) {
            return open(host, port);
        }
        // The type is checked before any connection is made; a null type matches no name and fails
        // here.
        boolean http = HTTP.equalsIgnoreCase(proxyType);
        if (!http && !SOCKS.equalsIgnoreCase(proxyType) && !"SOCKS5".equalsIgnoreCase(proxyType)) {
            throw new IOException("Unknown proxy type: " + proxyType);
        }
        Socket socket = open(proxyHost, proxyPort);
        try {
            // The connect timeout also serves as the read timeout during the handshake, so a
            // nonzero value makes a silent proxy fail; afterwards it is reset to 0, meaning no
            // read timeout for the caller.
            socket.setSoTimeout(timeout);
            if (http) {
                connectHttp(socket.getInputStream(), socket.getOutputStream());
            } else {
                connectSocks(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            // A failed handshake leaves the socket unusable, so it is closed before the exception
            // goes on.
            socket.close();
            throw e;
        }
    }

    private Socket open(String host, int port) throws IOException {
        try {
            return NetUtil.connect(host, port, timeout);
        } catch (Exception e) {
            // Wraps whatever NetUtil.connect throws, keeping its message and cause, so callers see
            // only IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    private void connectHttp(InputStream in, OutputStream out) throws IOException {
        String target = host + ":" + port;
        // An HTTP/1.0 request with a Host header naming the target; the blank line appended before
        // writing ends the request.
        StringBuffer request = new StringBuffer("CONNECT " + target + " HTTP/1.0\r\nHost: " + target + "\r\n");
        if (username != null) {
            // A user with a null password sends "user:" encoded in Base64 under the Basic scheme.
            String credentials = username + ":" + (password == null ? "" : password);
            request.append("Proxy-Authorization: Basic ")
                    .append(new Base64Encoder().encode(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        String status = readLine(in);
        String[] parts = status.split(" ");
        // The second space-separated token must be exactly 200: "HTTP/1.1 200 Connection
        // established" passes, and "HTTP/1.1 407 Proxy Authentication Required" fails.
        if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].equals("200")) {
            throw new IOException("HTTP proxy refused the connection: " + status);
        }
        // Reads up to the empty line that ends the reply, leaving the stream at the tunnel's first
        // byte.
        while (readLine(in).length() > 0) {
            // skip the headers of the reply
        }
    }

    // reads byte by byte, so that nothing after the reply is taken from the stream
    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int ch;
        // Each byte becomes one char, CR is dropped and LF ends the line; a stream that ends
        // before LF is an error.
        while ((ch = in.read()) != '\n') {
            if (ch == -1) {
                throw new IOException("HTTP proxy closed the connection");
            }
            if (ch != '\r') {
                line.append((char) ch);
            }
        }
        return line.toString();
    }

    private void connectSocks(DataInputStream in, OutputStream out) throws IOException {
        // greeting: version 5, offered methods: none, and user/password if there is a user
        out.write(username != null ? new byte[]{5, 2, 0, 2} : new byte[]{5, 1, 0});
        out.flush();
        int version = in.readUnsignedByte();
        int method = in.readUnsignedByte();
        // Method 0 is always accepted, and method 2 only when a user was offered; any other choice
        // fails.
        if (version != 5 || (method != 0 && (method != 2 || username == null))) {
            throw new IOException("SOCKS proxy accepts none of the offered methods");
        }
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        if (method == 2) {
            // The user and password exchange opens with its own version byte 1, followed by the
            // length-prefixed user and password.
            msg.write(1);
            writeField(msg, username);
            writeField(msg, password == null ? "" : password);
            out.write(msg.toByteArray());
            out.flush();
            // The reply's version byte is read and ignored; only the status byte is checked, and
            // it must be 0.
            in.readUnsignedByte();
            if (in.readUnsignedByte() != 0) {
                throw new IOException("SOCKS proxy refused the user " + username);
            }
            msg.reset();
        }
        // connect to the host by name
        msg.write(new byte[]{5, 1, 0, 3});
        // The name goes as one length byte followed by its UTF-8 bytes, so the proxy resolves it.
        writeField(msg, host);
        // The port takes two bytes, high byte first; write keeps the low eight bits of each int,
        // so 8080 goes as 0x1F and then 0x90.
        msg.write(port >> 8);
        msg.write(port);
        out.write(msg.toByteArray());
        out.flush();
        byte[] reply = new byte[4];
        in.readFully(reply);
        // The second reply byte is the status, and any nonzero value is a refusal.
        if (reply[1] != 0) {
            throw new IOException("SOCKS proxy refused the connection, code " + reply[1]);
        }
        // skip the bound address (IPv4, IPv6 or name) and port
        int length = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : in.readUnsignedByte();
        // Two more bytes are read for the port; readFully throws EOFException if the proxy closes
        // first.
        in.readFully(new byte[length + 2]);
    }

    private static void writeField(ByteArrayOutputStream msg, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        msg.write(bytes.length);
        msg.write(bytes, 0, bytes.length);
    }
}
