/*
 * Runs FTP over explicit TLS against a local test server whose key store each test generates in
 * the temporary folder. Each test first shows the handshake failing when the client cannot verify
 * the server, or lacks a certificate the server demands, then passes with the right trust and key
 * material loaded. Every client comes from the same helper, so a failing and a passing client
 * differ only in the stores they load. The server is stopped in a finally block, so a failed
 * assertion does not leave it running.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static com.elrorio.inet.ftp.FtpTestServer.PASSWORD;
import static com.elrorio.inet.ftp.FtpTestServer.login;
import static com.elrorio.inet.ftp.FtpTestServer.read;
import static com.elrorio.inet.ftp.FtpTestServer.trustFile;
import static com.elrorio.inet.ftp.FtpTestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * FTPS with explicit TLS (AUTH, PBSZ, PROT P) against an Apache FtpServer with a key store the test makes.
 */
@Timeout(60)
class FtpsTest {
    /**
     * A fresh folder per test, holding the server root, the generated key stores and the local
     * file to upload.
     */
    @TempDir
    File tmp;

    /**
     * Builds each client the same way; tests add trust or key stores on top of it.
     */
    private FtpClient client(FtpTestServer server) {
        FtpClient client = server.client();
        client.setSessionFactory(FtpClient.SSL_FACTORY);
        // the AUTH argument; its default is emptied (FtpClient:89)
        client.setProtocol("TLS");
        return client;
    }

    @Test
    void transfersOverTls() throws Exception {
        File root = new File(this.tmp, "root");
        root.mkdirs();
        File key = FtpTestServer.makeKeyStore(this.tmp, "server");
        // With null as the third argument, the server is not given a trust file for client
        // certificates.
        FtpTestServer server = new FtpTestServer(root, key, null);
        try {
            // the JDK's trust store does not know the server: the handshake fails at the first command
            FtpClient untrusting = client(server);
            // The plain connection is expected to succeed; the failure is expected only from the
            // following establishSession call.
            untrusting.connect(false);
            assertThrows(InetException.class, untrusting::establishSession);
            untrusting.disconnect();

            FtpClient client = client(server);
            // Trusts the server through the trust file made from its own key store, so the same
            // handshake now verifies.
            client.setTrustStore(FtpTestServer.load(trustFile(key)));
            login(client);
            File local = new File(this.tmp, "secret.txt");
            write(local, "over tls");
            client.uploadFile(local);
            // The upload is checked on the server's disk, then read back under a new local name
            // and found in the listing.
            assertEquals("over tls", read(new File(root, "secret.txt")));
            assertEquals("over tls", read(client.downloadFile("back.txt", "secret.txt")));
            assertEquals(List.of("secret.txt"), Collections.list(client.listRemoteFiles()));
            client.disconnect();
        } finally {
            server.stop();
        }
    }

    @Test
    void presentsAClientCertificate() throws Exception {
        File root = new File(this.tmp, "root");
        root.mkdirs();
        File key = FtpTestServer.makeKeyStore(this.tmp, "server");
        File clientKey = FtpTestServer.makeKeyStore(this.tmp, "client");
        // The client's trust file is handed to the server, so this server can check a certificate
        // from the client.
        FtpTestServer server = new FtpTestServer(root, key, trustFile(clientKey));
        try {
            FtpClient anonymous = client(server);
            // This client trusts the server but loads no key store, so it has no certificate to
            // present and the session cannot be set up.
            anonymous.loadTrustStore(trustFile(key).getPath(), PASSWORD);
            anonymous.connect(false);
            assertThrows(InetException.class, anonymous::establishSession);
            anonymous.disconnect();

            FtpClient client = client(server);
            client.loadTrustStore(trustFile(key).getPath(), PASSWORD);
            // Supplies the client certificate that the server's trust file accepts.
            client.loadKeyStore(clientKey.getPath(), PASSWORD);
            login(client);
            // Nothing was uploaded in this test, so the listing of the new root is empty.
            assertEquals(List.of(), Collections.list(client.listRemoteFiles()));
            client.disconnect();
        } finally {
            server.stop();
        }
    }
}
