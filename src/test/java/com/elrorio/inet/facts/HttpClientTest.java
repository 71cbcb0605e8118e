/*
 * Starts a JDK HttpServer on a free loopback port that counts every request. It then checks that
 * building an HttpRequest, a POST HttpRequest and a FileRequest each throws HttpException before
 * any request reaches it, and that FactsListing.parseBytes throws HeaderException on a Facts line.
 */
package com.elrorio.inet.facts;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.util.TestLicense;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientTest {

    static HttpServer server;
    /**
     * Shared by every test in the class; it stays zero as long as no request reaches the server.
     */
    static final AtomicInteger hits = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        TestLicense.grant();
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits.incrementAndGet();
            byte[] page = "<html>hello</html>".getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    // every request is built through UrlParser, whose emptied separators (UrlParser:85, :91) reject each URL
    @Test
    void requestsStopAtUrlParser() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page?a=1";
        HttpException e = assertThrows(HttpException.class, () -> new HttpRequest(url));
        // The cause shows the failure comes from reading the URL, not from the network.
        assertInstanceOf(MalformedURLException.class, e.getCause());
        assertThrows(HttpException.class, () -> new HttpRequest(url, "POST"));
        assertThrows(HttpException.class, () -> new FileRequest(url));
        // A zero count proves all three failures happen before any connection is made.
        assertEquals(0, hits.get());
    }

    @Test
    void factsLineStopsAtEmptiedCharset() throws Exception {
        FactsListing facts = new FactsListing();
        assertThrows(HeaderException.class, () -> facts.parseBytes("Facts: type=file;owner=ann;group=staff;perm=rw".getBytes()));
    }
}
