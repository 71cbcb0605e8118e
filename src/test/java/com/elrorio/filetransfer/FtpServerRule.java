/*
 * Starts an embedded Apache FtpServer for tests on a free loopback port, with one user who may
 * write. With TLS on, it first makes a new PKCS12 key store. The constructor works in a fixed
 * order: the listener, then the optional key store, then the user, then start, and only then does
 * it read back the port it was given. stop shuts the server down.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.ftplet.Authority;

/**
 * Test helper: an Apache FtpServer on 127.0.0.1 with one user ("user", "secret") whose home is a temporary
 * folder; with explicit TLS if asked, on a key store made with keytool.
 */
final class FtpServerRule {
    final File home;
    final int port;
    final File keyStore;
    private final FtpServer server;

    FtpServerRule(File work, boolean tls) throws Exception {
        home = new File(work, "home");
        home.mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        keyStore = new File(work, "server.p12");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the real one is read after start.
        listener.setPort(0);
        if (tls) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit")
                .redirectErrorStream(true).start();
            // Reading the merged output before waitFor keeps keytool from blocking on a full pipe.
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore);
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword("changeit");
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the client upload, rename and delete inside the home folder, which
        // is the root the user sees.
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
        // Read only after start, because the listener binds its port when the server starts.
        port = serverFactory.getListener("default").getPort();
    }

    void stop() {
        server.stop();
    }
}
