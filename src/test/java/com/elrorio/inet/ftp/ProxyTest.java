/*
 * Checks that FtpClient reaches the test FTP server through two kinds of proxy, each a relay
 * thread on a loopback server socket that records one request per accepted connection. start
 * creates a root with one known file, the server and the relay socket; each test then starts the
 * relay in FTP or HTTP mode, points the client at it and downloads the file. The recorded requests
 * show which connections went through the relay. stop closes the relay socket, which ends the
 * accept loop, and then stops the server.
 */
package com.elrorio.inet.ftp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static com.elrorio.inet.ftp.FtpTestServer.login;
import static com.elrorio.inet.ftp.FtpTestServer.read;
import static com.elrorio.inet.ftp.FtpTestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sessions through an FTP proxy (login name user@host:port) and through an HTTP proxy (CONNECT), both
 * small relays on 127.0.0.1 that the test runs.
 */
@Timeout(60)
class ProxyTest {
    @TempDir
    File tmp;
    private File root;
    private FtpTestServer server;
    private ServerSocket relay;
    /**
     * Added to by relay threads and read by the test thread, hence the synchronized list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        this.root = new File(this.tmp, "root");
        this.root.mkdirs();
        write(new File(this.root, "file.txt"), "through the proxy");
        this.server = new FtpTestServer(this.root, null, null);
        // Port 0 lets the system choose a free port, which the tests read back with getLocalPort;
        // at most 10 connections wait in the backlog.
        this.relay = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    @AfterEach
    void stop() throws IOException {
        // Closing the socket makes the pending accept throw, which ends the relay thread.
        this.relay.close();
        this.server.stop();
    }

    @Test
    void logsInThroughAnFtpProxy() throws Exception {
        relay(true);
        FtpClient client = this.server.client();
        // With this factory, login sends the user name joined to the server's host and port, as
        // the assertion below shows.
        client.setSessionFactory(FtpClient.PROXY_FACTORY);
        client.setProxy("127.0.0.1", this.relay.getLocalPort());
        login(client);
        assertEquals("through the proxy", read(client.downloadFile("copy.txt", "file.txt")));
        // Exactly one entry, so only one connection got through the relay's login step: the
        // control connection.
        assertEquals(List.of("USER alice@127.0.0.1:" + this.server.port), this.requests);
        client.disconnect();
    }

    @Test
    void connectsThroughAnHttpProxy() throws Exception {
        relay(false);
        FtpClient client = this.server.client();
        client.setProxy("127.0.0.1", this.relay.getLocalPort());
        // No session factory is set here; the proxy type alone sends both connections through
        // CONNECT.
        client.setProxyType("HTTP");
        login(client);
        assertEquals("through the proxy", read(client.downloadFile("copy.txt", "file.txt")));
        // the control connection and the data connection went through the proxy
        assertEquals(2, this.requests.size());
        // The whole request line is the failure message, so a mismatch shows what the client sent.
        assertTrue(this.requests.get(0).startsWith("CONNECT 127.0.0.1:" + this.server.port + " "), this.requests.get(0));
        client.disconnect();
    }

    // accepts connections; an FTP proxy greets and waits for the login name, an HTTP proxy reads CONNECT
    private void relay(boolean ftp) {
        // Each accepted connection is handled up to its handshake on this thread and then handed
        // to two pipe threads, and the loop goes back to accept.
        new Thread(() -> {
            try {
                while (true) {
                    Socket in = this.relay.accept();
                    String request;
                    if (ftp) {
                        in.getOutputStream().write("220 proxy\r\n".getBytes());
                        // The proxy's own greeting is sent first; any line before USER gets a 530
                        // and the next line is read.
                        for (request = readLine(in.getInputStream()); !request.startsWith("USER ");
                                request = readLine(in.getInputStream())) {
                            in.getOutputStream().write("530 log in first\r\n".getBytes());
                        }
                    } else {
                        request = readLine(in.getInputStream());
                        // Header lines are read and dropped up to the blank line that ends the
                        // CONNECT request.
                        while (!readLine(in.getInputStream()).isEmpty()) {
                            // headers
                        }
                    }
                    this.requests.add(request);
                    String target = request.split("[@ ]")[ftp ? 2 : 1];
                    int colon = target.lastIndexOf(':');
                    Socket out = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
                    if (ftp) {
                        readLine(out.getInputStream());
                        out.getOutputStream().write((request.substring(0, request.indexOf('@')) + "\r\n").getBytes());
                    } else {
                        // The tunnel is confirmed only after the socket to the server is open;
                        // from then on bytes pass unchanged.
                        in.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
                    }
                    // Two one-way pipes make the relay work in both directions at once.
                    pipe(in, out);
                    pipe(out, in);
                }
            } catch (IOException e) {
                // relay closed
            }
        }).start();
    }

    /**
     * Copies one direction until its source ends, then half-closes the destination, so the peer
     * sees end of stream while the reverse pipe may still run.
     */
    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
            try {
                // shutdownOutput rather than close, so the reverse pipe on the same socket keeps
                // its input.
                to.shutdownOutput();
            } catch (IOException e) {
                // closed already
            }
        }).start();
    }

    /**
     * Reads one byte at a time, so nothing past the newline is consumed and the stream still holds
     * the following bytes when pipe takes it over. CR bytes are dropped, each byte becomes one
     * char, and end of stream ends the line, so a closed peer yields an empty or partial line.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
