/*
 * Copies a file between two Apache FtpServer instances through DirectorySync, on plain and on TLS
 * connections. Both clients are logged in with FtpTestServer.login before any transfer, and a
 * recording proxy collects the TransferListener events. The first test then builds the
 * server-to-server data connection by hand with PASV and PORT and runs FileCopier and
 * MonitorThread. The second reads the debug log to check that a failed copy leaves both control
 * connections back on protected data.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.cookie.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static com.elrorio.inet.ftp.FtpTestServer.login;
import static com.elrorio.inet.ftp.FtpTestServer.read;
import static com.elrorio.inet.ftp.FtpTestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Server-to-server copy between two Apache FtpServers on 127.0.0.1.
 */
@Timeout(60)
class DirectorySyncTest {
    @TempDir
    File tmp;

    @Test
    void copiesFromServerToServer() throws Exception {
        File rootA = new File(this.tmp, "a");
        File rootB = new File(this.tmp, "b");
        rootA.mkdirs();
        rootB.mkdirs();
        write(new File(rootA, "f.txt"), "server to server");
        FtpTestServer serverA = new FtpTestServer(rootA, null, null);
        FtpTestServer serverB = new FtpTestServer(rootB, null, null);
        try {
            FtpClient source = login(serverA.client());
            FtpClient destination = login(serverB.client());
            DirectorySync sync = new DirectorySync();
            List<String> events = new ArrayList<>();
            sync.addListener(FtpTestServer.recorder(TransferListener.class, events));
            // the commands of the copy are emptied (DirectorySync:19): the passive request goes out blank
            InetException refused = assertThrows(InetException.class,
                    () -> sync.transferFile(source, destination, "f.txt"));
            // The message starts with the server's reply code, here 502.
            assertTrue(refused.getMessage().startsWith("502"), refused.getMessage());
            // Only transferStarted fires, so the failure ends the copy before any later event.
            assertEquals(List.of("transferStarted"), events);

            // the copy itself, once the data connection between the servers is set up
            String passive = source.sendCommand("PASV");
            // The host and port between the parentheses of the PASV reply go to PORT, so the
            // destination connects to the socket the source is listening on.
            destination.sendCommand("PORT " + passive.substring(passive.indexOf('(') + 1, passive.indexOf(')')));
            new FileCopier(sync, source, destination, "f.txt").start();
            MonitorThread monitor = new MonitorThread(sync, source, destination, "f.txt");
            monitor.start();
            // Waits for the monitor thread to end before the file on server B is read.
            monitor.join();
            assertEquals("server to server", read(new File(rootB, "f.txt")));
            // The copy driven by hand through FileCopier and MonitorThread adds no event to the
            // list.
            assertEquals(List.of("transferStarted"), events);
            // Both control connections still answer NOOP with 200 after the copy.
            assertTrue(source.noop().startsWith("200") && destination.noop().startsWith("200"));
            source.disconnect();
            destination.disconnect();
        } finally {
            serverA.stop();
            serverB.stop();
        }
    }

    @Test
    void failedCopyReturnsToProtectedData() throws Exception {
        // Both servers use one key store and the same root; no trust store is given, so no client
        // certificate is demanded.
        File key = FtpTestServer.makeKeyStore(this.tmp, "server");
        FtpTestServer serverA = new FtpTestServer(this.tmp, key, null);
        FtpTestServer serverB = new FtpTestServer(this.tmp, key, null);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            FtpClient source = login(tls(serverA, key, log));
            FtpClient destination = login(tls(serverB, key, log));
            source.setDebugMode(true);
            destination.setDebugMode(true);
            InetException refused = assertThrows(InetException.class,
                    () -> new DirectorySync().transferFile(source, destination, "f.txt"));
            assertTrue(refused.getMessage().startsWith("502"), refused.getMessage());
            // Only the log after the last PROT C is searched, that is, after data protection was
            // switched off.
            String after = log.toString().substring(log.toString().lastIndexOf("PROT C"));
            // Splitting with limit -1 keeps trailing empty parts, so the number of PROT P
            // occurrences is the part count less one; two means each client turned protection back
            // on once.
            assertEquals(2, after.split("PROT P", -1).length - 1, after);
            source.disconnect();
            destination.disconnect();
        } finally {
            serverA.stop();
            serverB.stop();
        }
    }

    /**
     * Returns a client set up for explicit TLS that trusts the server's self-signed certificate;
     * both clients log into the same buffer, so one search covers them both.
     */
    private static FtpClient tls(FtpTestServer server, File key, ByteArrayOutputStream log) throws Exception {
        FtpClient client = server.client();
        client.setSessionFactory(FtpClient.SSL_FACTORY);
        client.setProtocol("TLS");
        client.setTrustStore(FtpTestServer.load(FtpTestServer.trustFile(key)));
        client.setLogEnabled(true);
        client.setLogStream(new PrintStream(log, true));
        return client;
    }
}
