/*
 * Drives SftpClient over an SSH session channel against an Apache MINA SSHD server whose SFTP root
 * is a temporary folder. Before each test the server starts, the transport logs in, a session
 * channel opens the sftp subsystem and the client runs init; afterwards the transport disconnects
 * and the server stops. The tests cover file and folder operations under a non-ASCII folder name,
 * progress reports, refusals reported as SftpException codes, an aborted upload, and what a closed
 * channel returns.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.util.TestLicense;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SFTP client on a session channel against Apache MINA SSHD's SFTP subsystem.
 */
@Timeout(60)
class SftpClientTest {
    /**
     * The server's SFTP root, which the client sees as "/".
     */
    @TempDir
    Path root;
    private SshServer server;
    private TransportClient transport;
    private SessionChannel channel;
    private SftpClient client;

    @BeforeEach
    void connect() throws Exception {
        TestLicense.grant();
        server = SftpTestServer.start(root);
        transport = SftpTestServer.login(server);
        channel = new SessionChannel(transport);
        channel.open();
        channel.startSubsystem("sftp");
        // The client uses the channel's streams directly and sends names as UTF-8.
        client = new SftpClient(channel.getInputStream(), channel.getOutputStream(), "UTF-8");
        // init comes before any request; it yields the protocol version checked as 3 below.
        client.init();
    }

    @AfterEach
    void disconnect() throws IOException {
        transport.disconnect();
        server.stop(true);
    }

    @Test
    void filesAndFoldersOverTheChannel() throws IOException {
        assertEquals(3, client.getVersion());
        // The current directory resolves to the root the server shows.
        assertEquals("/", client.realpath("."));

        // more than the window of either side, so both adjust theirs
        byte[] content = new byte[3 * 1024 * 1024 + 123];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        client.mkdir("/d\u00e9j\u00e0");
        List<Long> progress = new ArrayList<>();
        client.upload(new ByteArrayInputStream(content), "/d\u00e9j\u00e0/big.bin", progress::add);
        assertArrayEquals(content, Files.readAllBytes(root.resolve("d\u00e9j\u00e0/big.bin")));
        // Progress is cumulative: the last report is the full length and the first is one block.
        assertEquals(content.length, progress.get(progress.size() - 1));
        assertEquals(SftpClient.BLOCK_SIZE, progress.get(0));

        // A raw map from entry name to its SftpFileAttributes.
        Map entries = client.listDirectory("/d\u00e9j\u00e0");
        assertEquals(content.length, ((SftpFileAttributes) entries.get("big.bin")).getSize());
        assertTrue(((SftpFileAttributes) client.listDirectory("/").get("d\u00e9j\u00e0")).isDirectory());

        client.rename("/d\u00e9j\u00e0/big.bin", "/d\u00e9j\u00e0/moved.bin");
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        progress.clear();
        client.download("/d\u00e9j\u00e0/moved.bin", download, progress::add);
        assertArrayEquals(content, download.toByteArray());
        assertEquals(content.length, progress.get(progress.size() - 1));
        assertEquals(content.length, client.stat("/d\u00e9j\u00e0/moved.bin").getSize());

        // a folder with a file in it stays
        assertThrows(SftpException.class, () -> client.rmdir("/d\u00e9j\u00e0"));
        client.remove("/d\u00e9j\u00e0/moved.bin");
        client.rmdir("/d\u00e9j\u00e0");
        assertFalse(Files.exists(root.resolve("d\u00e9j\u00e0")));
    }

    @Test
    void refusalsAndAbortLeaveTheSessionUsable() throws IOException {
        SftpException missing = assertThrows(SftpException.class, () -> client.stat("/none"));
        // A missing path comes back as the SFTP status code, not a generic error.
        assertEquals(SshFxpStatus.SSH_FX_NO_SUCH_FILE, missing.getCode());
        assertThrows(SftpException.class, () -> client.download("/none", new ByteArrayOutputStream(), null));
        assertThrows(SftpException.class, () -> client.listDirectory("/none"));

        byte[] content = new byte[5 * SftpClient.BLOCK_SIZE];
        // The progress callback aborts after the first block, so upload throws
        // InterruptedIOException.
        assertThrows(InterruptedIOException.class, () -> client.upload(new ByteArrayInputStream(content), "/part",
            done -> client.abort()));
        // Exactly one block reached the server before the abort.
        assertEquals(SftpClient.BLOCK_SIZE, client.stat("/part").getSize());
        // the next transfer starts afresh
        client.upload(new ByteArrayInputStream(content), "/part", null);
        // The full length shows that the second upload replaced the partial file.
        assertEquals(content.length, Files.size(root.resolve("part")));
    }

    @Test
    void channelEndsAndRefusedSubsystem() throws IOException {
        client.close();
        channel.close();
        assertFalse(channel.isOpen());
        // After close the input reports end of stream at once and writes fail.
        assertEquals(-1, channel.getInputStream().read());
        assertThrows(IOException.class, () -> channel.getOutputStream().write(1));

        SessionChannel other = new SessionChannel(transport);
        other.open();
        // The server refuses an unknown subsystem, reported as a TransportException on the new
        // channel.
        assertThrows(TransportException.class, () -> other.startSubsystem("none"));
    }
}
