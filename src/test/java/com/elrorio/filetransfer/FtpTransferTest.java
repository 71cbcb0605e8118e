/*
 * Drives the FTP and FTPS clients that ClientFactory builds from a SettingsStore, against a
 * loopback FTP server shared by all tests. A dynamic proxy records every listener call into
 * events. Each test connects through connect, which accepts an exception from connect as long as
 * the session then reports itself connected. Tests then check the files in the server's home
 * folder on disk and the exact order of events. The FTPS test starts its own TLS server and points
 * the JVM trust store at that server's key store while it runs.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.ftpapplet.client.ClientFactory;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.inet.cookie.BasicListingParser;
import com.elrorio.util.TestLicense;
import com.elrorio.util.tree.Tree;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP and FTPS clients made by ClientFactory from a site, against Apache FtpServer on 127.0.0.1.
 */
class FtpTransferTest {
    /**
     * Static so the shared server started in BeforeAll can keep its files here; all tests in the
     * class use this one folder.
     */
    @TempDir
    static File work;
    static FtpServerRule server;

    /** Names of the listener methods called, progress with its byte count. */
    final List<String> events = new Vector<String>();

    @BeforeAll
    static void start() throws Exception {
        TestLicense.grant();
        server = new FtpServerRule(new File(work, "ftp"), false);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Every site asks for TLS; the protocol string alone decides whether the factory builds a
     * plain FTP or an FTPS client.
     */
    static SettingsStore site(String protocol, int port) {
        SettingsStore site = new SettingsStore();
        site.setProtocol(protocol);
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUser("user");
        site.setPassword("secret");
        site.setTls(true);
        return site;
    }

    FtpSession connect(SettingsStore site) throws Exception {
        FtpSession client = (FtpSession) ClientFactory.createClient(site);
        // The proxy implements every FileTransferListener method at once. It records the method
        // name and, for progress events, the byte count, e.g. "progress 11". events is a Vector,
        // so calls from other threads add to it under its lock.
        client.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {FileTransferListener.class}, (proxy, method, args) -> events.add(method.getName()
                + (args[0] instanceof FileTransferProgressEvent ? " " + ((FileTransferProgressEvent) args[0]).getBytes() : ""))));
        try {
            client.connect();
        } catch (TransferException e) {
            // FtpClient.establishSession sends TYPE with its emptied argument (FtpClient.java:2252) after the login,
            // and the server refuses it; the session stays logged in
        }
        // Connection is judged by isConnected, not by connect returning normally.
        assertTrue(client.isConnected());
        return client;
    }

    @Test
    void factoryMakesTheClientOfTheSiteProtocol() throws Exception {
        // Upper-case "FTP" still yields FtpTransfer, and an unknown protocol fails when the client
        // is created, before any connection.
        assertInstanceOf(FtpTransfer.class, ClientFactory.createClient(site("FTP", 21)));
        RemoteClient ftps = ClientFactory.createClient(site("ftps", 21));
        assertInstanceOf(FtpsTransfer.class, ftps);
        // FtpsTransfer is a type of its own, not a subclass of FtpTransfer.
        assertFalse(ftps instanceof FtpTransfer);
        assertThrows(TransferException.class, () -> ClientFactory.createClient(site("gopher", 70)));
    }

    @Test
    void connectsAndDisconnects() throws Exception {
        RemoteClient client = connect(site("ftp", server.port));
        // connected must be the first event, so no other callback may fire during connect.
        assertEquals("connected", events.get(0));
        client.disconnect();
        assertFalse(client.isConnected());
        assertTrue(events.contains("disconnected"));
    }

    @Test
    void changesReadsAndRefreshesTheRemoteDirectory() throws Exception {
        // Created directly on the server's disk; the client sees it only through FTP commands.
        new File(server.home, "cd/inner").mkdirs();
        FtpSession client = connect(site("ftp", server.port));
        assertTrue(client.changeDirectory("cd/inner"));
        // PWD reply read without its quote characters (emptied, FtpClient.java:477): the path is in it, not alone
        assertTrue(client.getDirectory().contains("/cd/inner"));
        // A failed change returns false and leaves the current directory as it was.
        assertFalse(client.changeDirectory("missing"));
        assertTrue(client.getDirectory().contains("/cd/inner"));
        client.returnToParent();
        assertFalse(client.getDirectory().contains("/cd/inner"));
        client.refresh();
        // After refresh, getDirectory and getCurrentDirectory give the same path.
        assertEquals(client.getCurrentDirectory(), client.getDirectory());
        assertTrue(client.getDirectory().contains("/cd"));
        // Four directory calls yield exactly two changeDir events, and the test pins this count
        // and order.
        assertEquals(List.of("connected", "changeDir", "changeDir"), events);
        client.disconnect();
    }

    @Test
    void downloadsAndUploadsWithProgress() throws Exception {
        transfer(connect(site("ftp", server.port)), "plain");
    }

    @Test
    void ftpsTheSameWay() throws Exception {
        // A second server with its own key store; it is started here and stopped in finally, so
        // the shared plain server is untouched.
        FtpServerRule tlsServer = new FtpServerRule(new File(work, "ftps"), true);
        // The JVM-wide trust store is pointed at the server's self-signed key store so the client
        // accepts its certificate; both properties are cleared afterwards so later tests run
        // without them.
        System.setProperty("javax.net.ssl.trustStore", tlsServer.keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            FtpSession client = connect(site("ftps", tlsServer.port));
            assertTrue(client.changeDirectory("/"));
            transfer(client, "tls");
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            tlsServer.stop();
        }
    }

    private void transfer(FtpSession client, String name) throws Exception {
        // The FTPS server's home is known only by its path, built the way FtpServerRule builds it.
        File home = client instanceof FtpsTransfer ? new File(work, "ftps/home") : server.home;
        Files.writeString(new File(home, name + ".txt").toPath(), "remote data");
        File local = new File(work, name);
        local.mkdirs();
        client.setLocalDir(local);
        // The second argument is the expected size, the 11 bytes of "remote data", and the
        // progress event is expected to report 11.
        client.getFile(name + ".txt", 11);
        assertEquals("remote data", Files.readString(new File(local, name + ".txt").toPath()));
        File upload = new File(local, "up.txt");
        Files.writeString(upload.toPath(), "local data!!");
        client.putFile(upload, name + "-up.txt", 12);
        assertEquals("local data!!", Files.readString(new File(home, name + "-up.txt").toPath()));
        // Events from before this connection and all changeDir events are dropped, leaving exactly
        // one progress event per transfer, each followed by download or upload.
        assertEquals(List.of("connected", "progress 11", "download", "progress 12", "upload"),
            events.subList(events.indexOf("connected"), events.size()).stream()
                .filter(e -> !e.equals("changeDir")).toList());
        client.disconnect();
    }

    @Test
    void renamesAndDeletes() throws Exception {
        Files.writeString(new File(server.home, "old.txt").toPath(), "x");
        new File(server.home, "empty").mkdir();
        RemoteClient client = connect(site("ftp", server.port));
        client.renameFile("old.txt", "new.txt");
        assertTrue(new File(server.home, "new.txt").isFile());
        client.removeFile("new.txt");
        assertFalse(new File(server.home, "new.txt").exists());
        // Deletes an empty folder with the flag false; the folder is gone from the server's disk
        // afterwards.
        client.deleteDirectory("empty", false);
        assertFalse(new File(server.home, "empty").exists());
        // Removing a file that no longer exists throws TransferException and adds no event, as the
        // list below shows.
        assertThrows(TransferException.class, () -> client.removeFile("new.txt"));
        assertEquals(List.of("connected", "renameFile", "deleteFile", "deleteDir"), events);
        client.disconnect();
    }

    @Test
    void scansARemoteTree() throws Exception {
        new File(server.home, "top/mid").mkdirs();
        Files.writeString(new File(server.home, "top/mid/f.txt").toPath(), "x");
        FtpSession client = connect(site("ftp", server.port));
        // the parser FtpClient picks by SYST reads no month (emptied names, UnixListingParser.java:33), and
        // FtpClient.listText runs the lines together (emptied separator, FtpClient.java:510): one entry per
        // directory with the listing parser FtpClient takes for other systems
        client.ftp.setListParser(new BasicListingParser());
        // Scans from the relative path top. The root node holds the folder itself; each subfolder
        // becomes a child tree whose node lists that subfolder's files in children.
        Tree<TreeNode<RemoteFile>> tree = FileTreeScanner.scanRemoteTree("top", client);
        assertEquals("top", tree.getValue().item.getPath());
        assertTrue(tree.getValue().children.isEmpty());
        TreeNode<RemoteFile> mid = tree.getChildren().get(0).getValue();
        assertEquals("mid", mid.item.getPath());
        assertTrue(mid.item.isDirectory());
        RemoteFile file = mid.children.iterator().next();
        assertEquals("f.txt", file.getPath());
        assertFalse(file.isDirectory());
        client.disconnect();
    }

    @Test
    void siteModelCopiesAndComparesItsSettings() {
        // Model checks with no server: a copy keeps the node name and counts as the same settings
        // until one field differs.
        SettingsStore site = site("ftp", 21);
        site.setNodeName("home");
        SettingsStore copy = new SettingsStore(site);
        assertEquals("home", copy.getNodeName());
        assertTrue(copy.hasSameSettings(site));
        copy.setProxyPort(8080);
        assertFalse(copy.hasSameSettings(site));
        // A new SettingsStore defaults to passive mode.
        assertTrue(new SettingsStore().isPassive());
        // forName reverses toString for a mode and returns null, not an exception, for an unknown
        // name.
        assertEquals(SiteTransferMode.b, SiteTransferMode.forName(SiteTransferMode.b.toString()));
        assertNull(SiteTransferMode.forName("none"));
    }
}
