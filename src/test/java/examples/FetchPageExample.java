package examples;

import com.elrorio.inet.facts.HttpRequest;
import com.elrorio.inet.facts.ProtocolClient;
import com.elrorio.inet.facts.Response;
import com.elrorio.util.TestLicense;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * Fetches a page over HTTP and prints its status and body.
 * Usage: FetchPageExample [url] (a page is served on 127.0.0.1 when none is given).
 */
public class FetchPageExample {

    public static void main(String[] args) throws Exception {
        TestLicense.grant();
        HttpServer server = null;
        String url;
        if (args.length > 0) {
            url = args[0];
        } else {
            // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", x -> {
                byte[] page = "<html><body>hello</body></html>".getBytes();
                // Giving the exact length up front makes the server send a Content-Length header
                // rather than chunked encoding.
                x.sendResponseHeaders(200, page.length);
                x.getResponseBody().write(page);
                x.close();
            });
            server.start();
            // The port the system picked is read back from the bound address.
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.html";
        }
        try {
            Response response = new ProtocolClient().executeRequest(new HttpRequest(url));
            System.out.println(response.getReplyCode() + " " + response.getReplyMessage());
            System.out.println(new String(response.getData()));
        } catch (Exception e) {
            // The failure is printed, not rethrown, and any cause is added because the client may
            // wrap the underlying error.
            System.out.println("fetch failed: " + e + (e.getCause() != null ? ", caused by " + e.getCause() : ""));
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }
}
