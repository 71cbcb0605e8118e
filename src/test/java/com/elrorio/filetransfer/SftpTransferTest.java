/*
 * Runs SftpTransfer against an in-process SFTP server that SftpTestServer starts on a fresh
 * temporary remote folder before each test and stops after it. Most tests get their transfer from
 * connected(), which copies the site's host, port, user and password onto it, points its local
 * folder at a second temporary folder, attaches a recording listener and connects. The transfer is
 * kept in a field so that the teardown can disconnect it even when an assertion fails midway. The
 * recorder appends each callback's method name to one shared list, plus the byte count for
 * progress events, and the tests compare that list against exact sequences, clearing it between
 * steps.
 */
package com.elrorio.filetransfer;

import com.elrorio.ftpapplet.client.ClientFactory;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.util.TestLicense;
import org.apache.sshd.common.kex.KexProposalOption;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SftpTransfer against Apache MINA SSHD's SFTP subsystem. As ClientFactory makes it, it stops at
 * the emptied SSH names; the jobs run on a transfer whose transport settings and login request
 * come from the test.
 */
@Timeout(60)
class SftpTransferTest {
    /**
     * Served as the SFTP root, so assertions read uploaded files straight from this folder.
     */
    @TempDir
    Path remote;
    /**
     * The transfer's local folder: downloads land here, and files to upload are written here
     * first.
     */
    @TempDir
    Path local;
    private SshServer server;
    /**
     * Set by connected() before it connects, and read by stop() to disconnect whatever the last
     * test built.
     */
    private SftpTransfer transfer;
    /** The events in order: the listener method, and the bytes of progress events. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** SftpTransfer with the test's transport settings and password request. */
    static class TestSftpTransfer extends SftpTransfer {
        /**
         * Takes the transport settings from SftpTestServer instead of the ones the transfer would
         * build itself.
         */
        protected TransportConfiguration createConfiguration() {
            return SftpTestServer.configuration();
        }

        /**
         * The publicKey flag is ignored: the requests always come from SftpTestServer.
         */
        protected AuthenticationRequest[] createRequests(boolean publicKey) {
            return SftpTestServer.requests();
        }
    }

    /**
     * The license is granted before anything else runs, and the server is started before site() is
     * called, because site() reads the listening port from it.
     */
    @BeforeEach
    void start() throws IOException {
        TestLicense.grant();
        server = SftpTestServer.start(remote);
    }

    @AfterEach
    void stop() throws IOException {
        // The field is null when a test never reached connected(). A transfer built by hand, such
        // as the wrong-password one, is never stored here, so stop() does not disconnect it.
        if (transfer != null) transfer.disconnect();
        // Apache SSHD's stop(true) closes the server at once, without waiting for open sessions to
        // end.
        server.stop(true);
    }

    /**
     * Uses the same settings that ClientFactory receives in the first test, so connected() and the
     * factory test share one source of host, port and login.
     */
    private SettingsStore site() {
        SettingsStore site = new SettingsStore();
        site.setProtocol("sftp");
        site.setHost("127.0.0.1");
        site.setPort(server.getPort());
        site.setUser(SftpTestServer.USER);
        site.setPassword(SftpTestServer.PASSWORD);
        return site;
    }

    /** A transfer with the site's settings, as ClientFactory hands them on. */
    private SftpTransfer connected(SftpTransfer transfer) throws TransferException {
        SettingsStore site = site();
        transfer.setHostname(site.getHost());
        transfer.setPort(site.getPort());
        transfer.setUsername(site.getUser());
        transfer.setPassword(site.getPassword());
        // Downloads are written to local.resolve(name), which is the path the tests read back.
        transfer.setLocalDir(local.toFile());
        // A dynamic proxy implements every FileTransferListener method with one handler, so each
        // callback the transfer fires is recorded without naming them all.
        transfer.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {FileTransferListener.class}, (proxy, method, args) -> {
                // The first argument is read as the event. A progress event adds its running byte
                // total: after two 32768-byte blocks it records "progress 65536".
                events.add(method.getName() + (args[0] instanceof FileTransferProgressEvent
                    ? " " + ((FileTransferProgressEvent) args[0]).getBytes() : ""));
                return null;
            }));
        // Stored before connect(), so the teardown still disconnects the transfer when connect()
        // throws.
        this.transfer = transfer;
        transfer.connect();
        return transfer;
    }

    /**
     * Turns a listing into sorted paths, with a slash after folders, so the server's order doesn't
     * matter. For example, folder sub and file data.bin give [data.bin, sub/].
     */
    private List<String> names(Enumeration entries) {
        List<String> names = new ArrayList<>();
        while (entries.hasMoreElements()) {
            RemoteFile file = (RemoteFile) entries.nextElement();
            names.add(file.getPath() + (file.isDirectory() ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void clientFactoryMakesItAndTheEmptiedSshNamesStopTheConnect() throws Exception {
        RemoteClient client = ClientFactory.createClient(site());
        assertInstanceOf(SftpTransfer.class, client);
        // the protocol version is "" (TransportConfiguration:32): the server refuses "SSH--"; past it, every
        // algorithm name is "" (AlgorithmFactory:748)
        assertThrows(TransferException.class, client::connect);
        assertFalse(client.isConnected());
        // Once the connect has failed, further jobs are refused with TransferException instead of
        // running.
        assertThrows(TransferException.class, () -> client.listEntries());
    }

    @Test
    void filesAndFolders() throws Exception {
        Files.createDirectories(remote.resolve("pub/sub"));
        byte[] content = new byte[100_000];
        // A fixed seed gives the same 100000 bytes on every run. 100000 is not a multiple of
        // 32768, so the last progress event reports a partial block.
        new Random(3).nextBytes(content);
        Files.write(remote.resolve("pub/data.bin"), content);
        connected(new TestSftpTransfer());
        assertTrue(transfer.isConnected());
        // A new session starts at the server root.
        assertEquals("/", transfer.getCurrentDirectory());

        // Only pub/ shows at the root, because data.bin and sub both live inside it.
        assertEquals(List.of("pub/"), names(transfer.listEntries()));
        assertTrue(transfer.changeDirectory("pub"));
        // changeDirectory answers false for a missing name and for a file alike, and the current
        // folder stays /pub.
        assertFalse(transfer.changeDirectory("none"));
        assertFalse(transfer.changeDirectory("data.bin"));
        assertEquals("/pub", transfer.getCurrentDirectory());
        // Only the successful change fires changeDir; the two refused ones fire nothing.
        assertEquals(List.of("connected", "changeDir"), events);
        assertEquals(List.of("data.bin", "sub/"), names(transfer.listEntries()));
        assertEquals(content.length, transfer.getFileSize("data.bin"));

        events.clear();
        // Progress comes in 32768-byte steps of 32768, 65536 and 98304, then 100000 after the last
        // 1696 bytes. The download event fires only after the last progress event.
        transfer.getFile("data.bin", content.length);
        assertArrayEquals(content, Files.readAllBytes(local.resolve("data.bin")));
        assertEquals(List.of("progress 32768", "progress 65536", "progress 98304", "progress 100000", "download"), events);

        File upload = local.resolve("up.bin").toFile();
        Files.write(upload.toPath(), content);
        events.clear();
        // The upload target is absolute, while the rename below uses paths relative to /pub; both
        // name the same file.
        transfer.putFile(upload, "/pub/sub/up.tmp", content.length);
        transfer.renameFile("sub/up.tmp", "sub/up.bin");
        assertArrayEquals(content, Files.readAllBytes(remote.resolve("pub/sub/up.bin")));
        assertEquals(List.of("progress 32768", "progress 65536", "progress 98304", "progress 100000", "upload",
            "renameFile"), events);

        events.clear();
        // The relative path is resolved against /pub, so the folder appears at pub/sub/new.
        transfer.makeDirectory("sub/new");
        assertTrue(Files.isDirectory(remote.resolve("pub/sub/new")));
        transfer.removeFile("data.bin");
        assertFalse(Files.exists(remote.resolve("pub/data.bin")));
        // not empty: only a recursive delete takes it
        assertThrows(TransferException.class, () -> transfer.deleteDirectory("sub", false));
        // The recursive delete removes sub together with up.bin and new, yet fires a single
        // deleteDir.
        transfer.deleteDirectory("sub", true);
        assertFalse(Files.exists(remote.resolve("pub/sub")));
        // Going to the parent of /pub reaches / and fires changeDir.
        transfer.returnToParent();
        assertEquals("/", transfer.getCurrentDirectory());
        transfer.disconnect();
        assertFalse(transfer.isConnected());
        assertEquals(List.of("createDir", "deleteFile", "deleteDir", "changeDir", "disconnected"), events);
        // After disconnect, jobs fail with TransferException instead of reaching the closed
        // session.
        assertThrows(TransferException.class, () -> transfer.getFileSize("x"));
    }

    @Test
    void sshOptionsAndLoginSettingsReachTheTransport() throws Exception {
        SftpTransfer options = new TestSftpTransfer();
        options.setCipher("3des-cbc");
        connected(options);
        // The chosen cipher is the one the server's only session reports as negotiated for
        // client-to-server encryption.
        assertEquals("3des-cbc", server.getActiveSessions().get(0).getNegotiatedKexParameter(KexProposalOption.C2SENC));
        // Closes this session by hand, because the next connected() call replaces the field that
        // the teardown would use.
        transfer.disconnect();

        // a name the transport does not know
        SftpTransfer unknown = new TestSftpTransfer();
        unknown.setKeyExchange("no-such-kex");
        // connected() stores unknown in the field before connecting, so stop() disconnects it even
        // though the connect throws.
        assertThrows(TransferException.class, () -> connected(unknown));

        SftpTransfer wrong = new TestSftpTransfer();
        wrong.setHostname("127.0.0.1");
        wrong.setPort(server.getPort());
        wrong.setUsername(SftpTestServer.USER);
        wrong.setPassword("wrong");
        // The refused login leaves the transfer unconnected, and the error reaches the caller as
        // TransferException.
        assertThrows(TransferException.class, wrong::connect);
        assertFalse(wrong.isConnected());

        // the key file is read before the connection (ssh.com format)
        SftpTransfer key = new TestSftpTransfer();
        // writeString returns the path it wrote, here to a file holding text that is not a key.
        key.setKeyFile(Files.writeString(local.resolve("key"), "no key").toString());
        TransferException e = assertThrows(TransferException.class, () -> connected(key));
        // The key reader's FormatException is kept as the cause of the TransferException.
        assertInstanceOf(FormatException.class, e.getCause());
    }

    @Test
    void asciiModeConvertsLineEndsAndAbortStopsTheTransfer() throws Exception {
        connected(new TestSftpTransfer());
        File text = local.resolve("text.txt").toFile();
        // Mixed line ends: CRLF, a lone CR, a lone LF and an empty line. With the ending set to
        // CRLF, each one becomes CRLF on upload, giving a\r\nb\r\nc\r\n\r\nd.
        Files.writeString(text.toPath(), "a\r\nb\rc\n\nd");
        transfer.setAscii();
        transfer.setLineEnding("\r\n");
        // The upload size passed is the local byte count, taken before any conversion.
        transfer.putFile(text, "text.txt", text.length());
        assertEquals("a\r\nb\r\nc\r\n\r\nd", Files.readString(remote.resolve("text.txt")));
        Files.writeString(remote.resolve("unix.txt"), "x\ny\r\n");
        // In ASCII mode both LF and CRLF come down as the platform separator, which is why the
        // expected text is built from System.lineSeparator().
        transfer.getFile("unix.txt", 0);
        String eol = System.lineSeparator();
        assertEquals("x" + eol + "y" + eol, Files.readString(local.resolve("unix.txt")));
        transfer.setBinary();
        // In binary mode the CRLF file comes back byte for byte.
        transfer.getFile("text.txt", 0);
        assertEquals("a\r\nb\r\nc\r\n\r\nd", Files.readString(local.resolve("text.txt")));

        File big = local.resolve("big.bin").toFile();
        // Ten 32768-byte blocks, so an abort on the first progress event stops long before the
        // end.
        Files.write(big.toPath(), new byte[10 * 32768]);
        // Added after the recorder, this listener aborts the transfer on its first progress event.
        transfer.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {FileTransferListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("progress")) transfer.abortTransfer();
                return null;
            }));
        // The abort ends the upload with a TransferException and leaves exactly one block on the
        // server, while the session stays open.
        assertThrows(TransferException.class, () -> transfer.putFile(big, "big.bin", big.length()));
        assertTrue(transfer.isAborted());
        assertEquals(32768, Files.size(remote.resolve("big.bin")));
        assertTrue(transfer.isConnected());
    }
}
