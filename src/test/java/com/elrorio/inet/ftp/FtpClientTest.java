/*
 * Runs each FTP job of FtpClient against a fresh Apache FtpServer: connecting and logging in,
 * directory changes, listings, uploads and downloads, every kind of data connection, raw commands,
 * aborting and folder uploads. Each client comes from FtpTestServer.client, whose local directory
 * is the parent of the server root, so local and remote files share the temporary folder. Events
 * are captured by the recorder from FtpTestServer.record, and where a test must see the commands
 * sent, the client log is written into a byte buffer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.FileEntry;
import com.elrorio.inet.cookie.InetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static com.elrorio.inet.ftp.FtpTestServer.login;
import static com.elrorio.inet.ftp.FtpTestServer.read;
import static com.elrorio.inet.ftp.FtpTestServer.record;
import static com.elrorio.inet.ftp.FtpTestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The FTP jobs through {@link FtpClient} against an Apache FtpServer on 127.0.0.1.
 */
@Timeout(60)
class FtpClientTest {
    @TempDir
    File tmp;
    /**
     * The server's root for the current test; files written here are what the client sees
     * remotely.
     */
    private File root;
    private FtpTestServer server;

    @BeforeEach
    void start() throws Exception {
        // A new root per test, under the JUnit temporary folder, keeps one test's files from
        // reaching another.
        this.root = new File(this.tmp, "root");
        this.root.mkdirs();
        this.server = new FtpTestServer(this.root, null, null);
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * Returns a client whose log goes into the given buffer; autoflush makes each line visible to
     * the assertions at once.
     */
    private FtpClient logging(ByteArrayOutputStream log) {
        FtpClient client = this.server.client();
        client.setLogEnabled(true);
        client.setLogStream(new PrintStream(log, true));
        return client;
    }

    @Test
    void connectsLogsInAndDisconnects() throws Exception {
        FtpClient plain = this.server.client();
        // the whole connect() logs in, then fails at TYPE with the server's reply (FtpClient:2248)
        InetException typeRefused = assertThrows(InetException.class, plain::connect);
        // The 501 reply shows that connect got past the login before failing.
        assertTrue(typeRefused.getMessage().startsWith("501"), typeRefused.getMessage());
        plain.disconnect();

        FtpClient client = this.server.client();
        // The recorder is attached before login so that the connected event is captured.
        List<String> events = record(client);
        assertFalse(client.isConnected());
        login(client);
        assertTrue(client.isConnected());
        assertEquals("UNIX Type: Apache FtpServer", client.getSystemType());
        // checkConnection is true while connected and false after disconnect.
        assertTrue(client.checkConnection());
        client.disconnect();
        assertFalse(client.checkConnection());
        assertFalse(client.isConnected());
        // login fires directoryChanged through its change to /, and disconnect fires disconnected.
        assertEquals(List.of("connected", "directoryChanged", "disconnected"), events);

        FtpClient wrong = new FtpClient("127.0.0.1", FtpTestServer.USER, "wrong", this.server.port);
        // connect(false) opens the control connection without logging in, so the wrong password is
        // only checked by establishSession, which gets 530.
        wrong.connect(false);
        InetException refused = assertThrows(InetException.class, wrong::establishSession);
        assertTrue(refused.getMessage().startsWith("530"), refused.getMessage());
        wrong.disconnect();

        // Built with a wrong password that setPassword replaces before login, so the later value
        // is the one sent.
        FtpClient aliased = new FtpClient("127.0.0.1", FtpTestServer.USER, "wrong", this.server.port);
        aliased.setCertificateAlias("ftp");
        aliased.setPassword(FtpTestServer.PASSWORD);
        login(aliased);
        assertEquals("ftp", aliased.getCertificateAlias());
        aliased.disconnect();
    }

    @Test
    void changesMakesRenamesAndRemoves() throws Exception {
        write(new File(this.root, "f.txt"), "x");
        // The recorder is attached after login, so only the directory operations below are
        // counted.
        FtpClient client = login(this.server.client());
        List<String> events = record(client);
        client.makeRemoteDirectory("d");
        client.changeDirectory("d");
        // The PWD reply quotes the current path.
        assertTrue(client.sendCommand("PWD").contains("\"/d\""));
        client.changeToParent();
        assertTrue(client.sendCommand("PWD").contains("\"/\""));
        client.rename("d", "e");
        // A rename can move a file into another folder.
        client.rename("f.txt", "e/g.txt");
        assertTrue(new File(this.root, "e/g.txt").isFile());
        client.deleteFile("e/g.txt");
        client.removeDirectory("e");
        assertEquals(0, this.root.list().length);
        // The failed change throws and fires no event, as the event list below shows.
        assertThrows(InetException.class, () -> client.changeDirectory("missing"));
        assertEquals(List.of("directoryCreated", "directoryChanged", "directoryChanged", "renamed", "renamed",
                "fileDeleted", "directoryDeleted"), events);
        client.disconnect();
    }

    @Test
    void lists() throws Exception {
        new File(this.root, "sub").mkdirs();
        write(new File(this.root, "a.txt"), "hello");
        FtpClient client = login(this.server.client());
        List<String> events = record(client);
        // listRemoteFiles gives bare names only.
        Set<Object> names = new HashSet<>(Collections.list(client.listRemoteFiles()));
        assertEquals(Set.of("a.txt", "sub"), names);
        Map<String, Boolean> entries = new HashMap<>();
        // listData parses each listing line into a FileEntry; the raw Enumeration needs the cast.
        for (Enumeration e = client.listData(""); e.hasMoreElements();) {
            FileEntry entry = (FileEntry) e.nextElement();
            entries.put(entry.getFilename(), entry.isDirectory());
        }
        assertEquals(Map.of("a.txt", false, "sub", true), entries);
        // LIST arrives whole, but its lines are joined with an emptied separator (FtpClient:508)
        String text = client.listText("");
        assertTrue(text.contains(" a.txt") && text.contains(" sub"), text);
        // Three listing calls give a single listed event.
        assertEquals(List.of("listed"), events);
        client.disconnect();
    }

    @Test
    void uploadsAndDownloadsFiles() throws Exception {
        File local = new File(this.tmp, "up.txt");
        write(local, "0123456789");
        FtpClient client = login(this.server.client());
        List<String> events = record(client);
        // The second call, with true, appends, so the file holds the ten digits twice.
        client.uploadFile(local);
        client.uploadFile(local, true);
        assertEquals("01234567890123456789", read(new File(this.root, "up.txt")));
        // STOU: the server's name comes back less its last character (FtpClient:2584)
        Set<String> names = new HashSet<>(List.of(this.root.list()));
        // readFile stores with STOU and the server picks the name; the new name is found by
        // comparing the folder before and after.
        String unique = client.readFile(local);
        String stored = Set.of(this.root.list()).stream().filter(n -> !names.contains(n)).findFirst().get();
        // For a stored name of five characters, the returned path is a slash and the first four of
        // them, so both have the same length.
        assertTrue(("/" + stored).startsWith(unique) && unique.length() == stored.length(), unique);
        assertEquals("0123456789", read(new File(this.root, stored)));
        client.uploadBytes("0123".getBytes(), "resumed.txt");
        // Resumes at offset 4: the server already holds 0123, so the rest of the local file,
        // 456789, is added.
        client.resumeUploadAs(local, "resumed.txt", 4);
        assertEquals("0123456789", read(new File(this.root, "resumed.txt")));
        // Uploads under up.txt.part and then renames it to up.txt, so no .part file remains.
        client.uploadFileAs(".part", local);
        assertEquals("0123456789", read(new File(this.root, "up.txt")));
        assertFalse(new File(this.root, "up.txt.part").exists());

        // The local copy lands in the client's local directory, the temporary folder, under the
        // first argument's name.
        File copy = client.downloadFile("down.txt", "resumed.txt");
        assertEquals(new File(this.tmp, "down.txt"), copy);
        assertEquals("0123456789", read(copy));
        // Offset 0 with false starts a fresh file, and closing the stream ends the upload.
        try (OutputStream out = client.openOutputStream("stream.txt", 0L, false)) {
            out.write("abc".getBytes());
        }
        // Offset 1 skips the first byte, so abc reads back as bc.
        try (InputStream in = client.openInputStream("stream.txt", 1L)) {
            assertEquals("bc", new String(in.readAllBytes()));
        }
        assertTrue(client.noop().startsWith("200"));
        // Six uploaded events for the upload calls above; the download gives one downloaded event.
        assertEquals(6, Collections.frequency(events, "uploaded"));
        assertEquals(1, Collections.frequency(events, "downloaded"));
        // a folder holds the name: the temporary file cannot take it
        new File(this.root, "d.txt").mkdirs();
        write(new File(this.tmp, "d.txt"), "d");
        assertThrows(InetException.class, () -> client.uploadFileAs(".part", new File(this.tmp, "d.txt")));
        // The temporary file stays behind with its data when the rename onto the folder fails.
        assertEquals("d", read(new File(this.root, "d.txt.part")));
        client.disconnect();
    }

    @ParameterizedTest
    @CsvSource({"true, false, PASV", "true, true, EPSV", "false, false, PORT", "false, true, EPRT"})
    void opensEachKindOfDataConnection(boolean passive, boolean extended, String command) throws Exception {
        File local = new File(this.tmp, "data.bin");
        write(local, "data");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        FtpClient client = logging(log);
        client.setPassive(passive);
        client.setExtended(extended);
        int port;
        // Opening and closing a socket on port 0 finds a port that is free at that moment, for the
        // active-mode range.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // an active-mode port range, moved below the one before
        client.setAutoDetect(passive);
        client.setPortRange(port + 1000, port + 2000);
        // The second call replaces the first range, so the single probed port is the only one
        // offered.
        client.setPortRange(port, port);
        login(client);
        // Debug mode is switched on after login so the log holds the data-connection commands of
        // the transfers.
        client.setDebugMode(true);
        client.uploadFile(local);
        assertEquals("data", read(client.downloadFile("back.bin", "data.bin")));
        assertTrue(log.toString().contains(command), log.toString());
        if (!passive) {
            // Active mode must offer the probed port: EPRT writes it between bars, PORT as two
            // bytes; for example port 50000 gives ,195,80, since 50000 >> 8 is 195 and 50000 & 255
            // is 80.
            assertTrue(log.toString().contains(extended ? "|" + port + "|" : "," + (port >> 8) + "," + (port & 255)));
        }
        client.disconnect();
    }

    @Test
    void rawCommandsAndFacts() throws Exception {
        File local = new File(this.tmp, "a.txt");
        write(local, "hello");
        write(new File(this.root, "a.txt"), "hello");
        FtpClient client = login(this.server.client());
        List<String> events = record(client);
        // The whole reply comes back, here the size 5 of hello, and its code stays available
        // through getReplyCode.
        assertEquals("213 5", client.sendCommandAndLog("SIZE a.txt"));
        assertEquals(213, client.getReplyCode());
        // One commandSent event for the SIZE command.
        assertEquals(List.of("commandSent"), events);
        List<Object> features = Collections.list(client.readFeatures());
        assertTrue(features.contains("SIZE") && features.contains("MDTM"), features.toString());
        // The expected digest of the local file holding hello, as eight lowercase hexadecimal
        // digits.
        assertEquals("3610a686", client.hashFile(local));
        client.disconnect();
    }

    @Test
    void abortStopsTheTransfers() throws Exception {
        File local = new File(this.tmp, "big.bin");
        write(local, "0123456789".repeat(1000));
        FtpClient client = login(this.server.client());
        // With the abort flag set before the upload, the server ends up with zero bytes of the
        // file.
        client.abortTransfers();
        client.uploadFile(local);
        assertEquals(0L, new File(this.root, "big.bin").length());
        // The flag holds until it is cleared; afterwards the full 10000 bytes go up.
        client.clearAborted();
        client.uploadFile(local);
        assertEquals(10000L, new File(this.root, "big.bin").length());
        client.disconnect();
    }

    @Test
    void uploadsAFolderTree() throws Exception {
        File tree = new File(this.tmp, "tree");
        tree.mkdirs();
        write(new File(tree, "a.txt"), "a");
        write(new File(tree, "b.txt"), "b");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        FtpClient client = this.server.client();
        client.setLogStream(new PrintStream(log, true));
        login(client);
        // the files go up; the way back fails: the PWD reply is cut with an emptied quote character (FtpClient:475)
        assertThrows(InetException.class, () -> client.uploadDirectoryWithRetry(tree, 0, 0, false, null));
        // Both files reach the server under a folder named like the local one.
        assertEquals(Set.of("a.txt", "b.txt"), Set.of(new File(this.root, "tree").list()));
        // in parallel: two workers, each logged in on its own connection, stop at TYPE like connect() (FtpClient:2248)
        assertThrows(InetException.class, () -> client.uploadDirectoryWithRetry(tree, 0, 0, false, null, 2));
        // Three logins: the main client plus one for each of the two workers.
        assertEquals(3, this.server.logins());
        // Limit -1 keeps trailing parts, so the part count less one is the number of 501 replies
        // in the log: two, one per worker.
        assertEquals(2, log.toString().split("501", -1).length - 1, log.toString());
        client.disconnect();
    }
}
