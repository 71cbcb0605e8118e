/*
 * Starts and stops an Apache FtpServer on a free loopback port, with one user who may write and
 * whose home is the given root, and builds FtpClient instances that connect to it. Explicit TLS is
 * switched on when a key store is given, and client certificates are demanded when a trust store
 * is given too. Static helpers log a client in, record listener calls through a dynamic proxy,
 * make a self-signed PKCS12 key store and its trust store with keytool, and read and write UTF-8
 * files. One password serves the user, both stores and the key.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.FtpListener;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.TestLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helper: an Apache FtpServer on 127.0.0.1 with one user who may write, plain or with explicit TLS.
 */
final class FtpTestServer {
    /**
     * Name of the single user; PASSWORD below also opens every key store made here.
     */
    static final String USER = "alice";
    static final String PASSWORD = "secret";
    final File root;
    /**
     * The port actually bound, read back after start because port 0 was requested.
     */
    final int port;
    private final FtpServer server;

    /**
     * @param keyStore the server's key for explicit TLS, or null; trustStore the client certificates it asks for, or null
     */
    FtpTestServer(File root, File keyStore, File trustStore) throws Exception {
        this.root = root;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 asks for any free port, so two servers in one test never clash.
        listener.setPort(0);
        if (keyStore != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore);
            ssl.setKeystorePassword(PASSWORD);
            if (trustStore != null) {
                ssl.setTruststoreFile(trustStore);
                ssl.setTruststorePassword(PASSWORD);
                // NEED makes the handshake fail for a client whose certificate is not in the trust
                // store.
                ssl.setClientAuthentication("NEED");
            }
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // WritePermission lets the user store, rename and delete files and make folders.
        user.setAuthorities(List.of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        // The user is saved before the server is created, so it exists at the first login.
        users.save(user);
        factory.setUserManager(users);
        this.server = factory.createServer();
        this.server.start();
        // The listener named default reports its bound port only after start.
        this.port = ((DefaultFtpServer) this.server).getListener("default").getPort();
    }

    void stop() {
        this.server.stop();
    }

    int logins() {
        // Total logins since start; the folder test uses it to count worker connections.
        return ((DefaultFtpServer) this.server).getServerContext().getFtpStatistics().getTotalLoginNumber();
    }

    // a client of this server, past the licence gate
    FtpClient client() {
        TestLicense.grant();
        FtpClient client = new FtpClient("127.0.0.1", USER, PASSWORD, this.port);
        // The local directory is the root's parent, so downloads land beside the root, not inside
        // it.
        client.setLocalDirectory(this.root.getParentFile());
        // A 5 second timeout keeps a stalled reply from holding a test until its 60 second limit.
        client.setTimeout(5000);
        return client;
    }

    /**
     * Connects and logs in <code>client</code>. connect() and establishSession() stop at TYPE, whose
     * argument is emptied (FtpClient:2248): the session is logged in by then, and the test sets the type.
     * The working directory that connect() would read is read here.
     */
    static FtpClient login(FtpClient client) throws Exception {
        client.connect(false);
        InetException refused = assertThrows(InetException.class, client::establishSession);
        assertTrue(refused.getMessage().startsWith("501"), refused.getMessage());
        client.sendCommand("TYPE I");
        // connect() reads the working directory after the login; connect(false) asked before it
        client.changeDirectory("/");
        return client;
    }

    // records the names of the events the client fires
    static List<String> record(FtpClient client) {
        // A synchronized list, so listener calls from several threads do not corrupt it.
        List<String> names = Collections.synchronizedList(new ArrayList<>());
        client.addListener(recorder(FtpListener.class, names));
        return names;
    }

    // a listener of the given type that records the names of its calls
    static <T> T recorder(Class<T> type, List<String> names) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            // Object methods are answered without recording: equals by identity, hashCode 0 and
            // toString an empty string, so adding or comparing the listener adds no names.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "";
            }
            // Every interface call is recorded by name and returns null, which suits listener
            // methods returning void.
            names.add(method.getName());
            return null;
        }));
    }

    // a PKCS12 key store with a self-signed certificate for 127.0.0.1, and beside it a trust store with the certificate
    static File makeKeyStore(File dir, String name) throws Exception {
        File file = new File(dir, name + ".p12");
        // Runs keytool from the running JDK, so no search path is involved.
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize",
                "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        // A non-zero exit stops here, before a missing store could fail later with a less clear
        // error.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store to take the certificate.
        trust.load(null, null);
        // Only the certificate is copied, not the private key.
        trust.setCertificateEntry("ftp", load(file).getCertificate("ftp"));
        try (FileOutputStream out = new FileOutputStream(trustFile(file))) {
            trust.store(out, PASSWORD.toCharArray());
        }
        return file;
    }

    static File trustFile(File keyStore) {
        // For server.p12 the trust store is server-trust.p12 in the same folder.
        return new File(keyStore.getParentFile(), keyStore.getName().replace(".p12", "-trust.p12"));
    }

    static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    static String read(File file) throws Exception {
        // Decodes as UTF-8, matching write below.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
