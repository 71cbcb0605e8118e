/*
 * Starts three loopback servers before the tests run: a line echo, a SOCKS 5 proxy and an HTTP
 * CONNECT proxy. It then checks URL parsing, wildcard matching, the Base64 encoders, and socket
 * connections made directly or through either proxy. The proxy handlers run on server threads and
 * record what they were asked for in volatile statics, which the test thread reads once the
 * connection is done. Every server socket goes into one shared list so that stopServers can close
 * them all, which also ends their accept loops.
 */
package com.elrorio.inet.url;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.util.TestLicense;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UrlTest {

    private static final List<ServerSocket> servers = new ArrayList<>();
    private static int echoPort;
    private static int socksPort;
    private static int httpPort;
    /** The target each proxy was last asked for. */
    private static volatile String socksTarget;
    private static volatile String httpTarget;

    @BeforeAll
    static void startServers() throws IOException {
        // Runs first so that code checking the licence flag sees it set before any server or
        // connection is made.
        TestLicense.grant();
        echoPort = serve(UrlTest::echo);
        socksPort = serve(UrlTest::socks);
        httpPort = serve(UrlTest::httpConnect);
    }

    @AfterAll
    static void stopServers() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    @Test
    void everyUrlIsRejected() {
        // the scheme separator and the slash are emptied (UrlParser:84, 91): no URL parses
        assertThrows(MalformedURLException.class, () -> new UrlParser("http://user@example.org:8080/a/b.html?q=1#top"));
    }

    @Test
    void wildcardNeedsWhatFollowsTheStar() {
        // The star may match nothing, but "bc" must still follow it; "a" ends before that, so only
        // "axbc" and the bare "a*" pattern match.
        assertFalse(NetUtil.wildcardMatch("a*bc".getBytes(), "a".getBytes()));
        assertTrue(NetUtil.wildcardMatch("a*bc".getBytes(), "axbc".getBytes()));
        assertTrue(NetUtil.wildcardMatch("a*".getBytes(), "a".getBytes()));
    }

    @Test
    void base64Encoders() {
        assertEquals("aGVsbG8gd29ybGQ=", new String(new Base64Encoder().encode("hello world".getBytes())));
        Encoder encoder = EncoderFactory.getEncoder("BASE64");
        // The name "BASE64" yields a RawEncoder, whose decode must step over the LF and CRLF
        // breaks in its input; "7bit" gives null instead of an encoder.
        assertTrue(encoder instanceof RawEncoder);
        assertEquals("hello world", new String(encoder.decode("aGVsbG8g\nd29y\r\nbGQ=".toCharArray())));
        assertNull(EncoderFactory.getEncoder("7bit"));
    }

    @Test
    void directSocket() throws Exception {
        assertEcho(SocketConnector.connect("127.0.0.1", echoPort, 2000));
    }

    @Test
    void socksProxy() throws Exception {
        assertEcho(SocketConnector.connect("127.0.0.1", echoPort, 2000, "127.0.0.1", socksPort, "bob", "secret", "socks"));
        assertEquals("127.0.0.1:" + echoPort, socksTarget);
        // With the wrong password the proxy sends a failed status and closes, which the connector
        // must turn into an IOException.
        assertThrows(IOException.class, () -> SocketConnector.connect("127.0.0.1", echoPort, 2000,
                "127.0.0.1", socksPort, "bob", "wrong", "SOCKS"));
        // the proxy asks for a user, none is given
        assertThrows(IOException.class, () -> SocketConnector.connect("127.0.0.1", echoPort, 2000,
                "127.0.0.1", socksPort, null, null, "SOCKS5"));
    }

    @Test
    void httpProxy() throws Exception {
        ConnectionParameters params = new ConnectionParameters("127.0.0.1", echoPort, 2000,
                "127.0.0.1", httpPort, "bob", "secret", "HTTP");
        assertEcho(params.createSocket());
        // The client must send an HTTP/1.0 CONNECT naming host:port, which the proxy records word
        // for word.
        assertEquals("CONNECT 127.0.0.1:" + echoPort + " HTTP/1.0", httpTarget);
        assertThrows(IOException.class, () -> SocketConnector.connect("127.0.0.1", echoPort, 2000,
                "127.0.0.1", httpPort, "bob", "wrong", "http"));
        assertThrows(IOException.class, () -> SocketConnector.connect("127.0.0.1", echoPort, 2000,
                "127.0.0.1", httpPort, "bob", "secret", "ftp"));
    }

    private static void assertEcho(Socket socket) throws IOException {
        try (Socket s = socket) {
            // Auto-flush on println sends "ping" at once; without it the line would stay buffered
            // and readLine would block.
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.println("ping");
            assertEquals("ping", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
    }

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private static int serve(Handler handler) throws IOException {
        // Port 0 lets the system pick a free port, which getLocalPort reads back; 50 is the accept
        // backlog.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        daemon(() -> {
            // Each connection gets its own daemon thread, so a long relay never blocks further
            // accepts; once the socket is closed, accept throws and daemon swallows the exception.
            while (!server.isClosed()) {
                Socket socket = server.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        handler.handle(s);
                    }
                });
            }
        });
        return server.getLocalPort();
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        // Daemon threads do not keep the JVM alive, so blocked accepts and relays cannot hold up
        // the end of the run.
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // connection or server closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void echo(Socket socket) throws IOException {
        String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        // Adds the newline back so the client's readLine sees the end of the line; the handler's
        // try block then closes the socket.
        socket.getOutputStream().write((line + "\n").getBytes());
    }

    /** Connects to the target and copies both ways until the client closes. */
    private static void relay(Socket client, String host, int port) throws IOException {
        try (Socket target = new Socket(host, port)) {
            // The daemon copies target to client while this thread copies client to target; when
            // the client closes, this copy returns, the target socket closes, and the other copy
            // ends.
            daemon(() -> target.getInputStream().transferTo(client.getOutputStream()));
            client.getInputStream().transferTo(target.getOutputStream());
        }
    }

    /** A SOCKS 5 proxy that wants user bob, password secret. */
    private static void socks(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        in.readByte();
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        // Goes on only when the second method offered is 2, user name and password; otherwise it
        // replies version 5 with 0xff, meaning no acceptable method.
        if (methods.length < 2 || methods[1] != 2) {
            out.write(new byte[] {5, (byte) 0xff});
            return;
        }
        out.write(new byte[] {5, 2});
        // The sub-negotiation opens with its own version byte, then the length-prefixed user and
        // password; the reply is version 1 with status 0 on success or 1 on failure.
        in.readByte();
        String user = readField(in);
        String password = readField(in);
        boolean ok = user.equals("bob") && password.equals("secret");
        out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
        if (!ok) {
            return;
        }
        // The request starts with version, command, a reserved byte and address type; the host is
        // then read as a length-prefixed name with a two-byte port, so the client must send the
        // target as a name.
        byte[] request = new byte[4];
        in.readFully(request);
        String host = readField(in);
        int port = in.readUnsignedShort();
        socksTarget = host + ":" + port;
        // The success reply gives version 5, status 0, a reserved byte, type 1 and an all-zero
        // address and port; after it the connection is a plain relay.
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        relay(socket, host, port);
    }

    private static String readField(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedByte()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** An HTTP proxy that tunnels with CONNECT for user bob, password secret. */
    private static void httpConnect(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String request = readLine(in);
        boolean auth = false;
        // Header lines run until an empty line; readLine also returns "" at end of stream, which
        // ends the loop.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            auth |= line.equals("Proxy-Authorization: Basic "
                    + Base64.getEncoder().encodeToString("bob:secret".getBytes()));
        }
        OutputStream out = socket.getOutputStream();
        if (!auth) {
            out.write("HTTP/1.0 407 Proxy Authentication Required\r\n\r\n".getBytes());
            return;
        }
        httpTarget = request;
        // Replies with HTTP/1.1 and an extra header, so the client must accept that status line
        // and skip the headers up to the blank line.
        out.write("HTTP/1.1 200 Connection established\r\nVia: test\r\n\r\n".getBytes());
        String target = request.split(" ")[1];
        relay(socket, target.substring(0, target.indexOf(':')), Integer.parseInt(target.substring(target.indexOf(':') + 1)));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads byte by byte so that nothing past the newline is consumed before tunnelling
        // starts; CR bytes are dropped, and end of stream ends the line as LF does.
        for (int ch = in.read(); ch != '\n' && ch != -1; ch = in.read()) {
            if (ch != '\r') {
                line.append((char) ch);
            }
        }
        return line.toString();
    }
}
