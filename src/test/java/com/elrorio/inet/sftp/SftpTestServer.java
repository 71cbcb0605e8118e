/*
 * Sets up both sides of an SSH session for the SFTP tests. start runs an Apache MINA SSHD on a
 * free loopback port, limited to Diffie-Hellman group key exchange, CBC ciphers, SHA-1 and MD5
 * MACs, RSA signatures and the fixed password login, with its SFTP subsystem rooted at a given
 * folder. configuration and requests give the client matching algorithm names and a password
 * request, and login uses both to connect and authenticate, returning the transport a
 * SessionChannel is built on. start must run first, since login reads the port of the started
 * server.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.authentication.requests.AbstractAuthenticationRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.LogLevel;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * An Apache MINA SSHD on 127.0.0.1 with its SFTP subsystem over a folder, the
 * legacy algorithms the client implements and the password login
 * "test"/"secret"; and the client side the tests need, with plain names: the
 * client's own algorithm names, versions and login method names are emptied.
 */
public final class SftpTestServer {
    /**
     * The only credentials the server's authenticator accepts.
     */
    public static final String USER = "test";
    public static final String PASSWORD = "secret";

    static {
        // the project's old BouncyCastle lacks what the server's own provider choice needs
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
    }

    /**
     * Only static helpers; no instances are made.
     */
    private SftpTestServer() {
    }

    /**
     * Starts a server whose SFTP root is the folder.
     */
    public static SshServer start(Path root) throws IOException {
        // Starts from the library's default server and then narrows each algorithm list.
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 binds a free port, which login reads back with getPort after start.
        server.setPort(0);
        // The host key is generated as RSA, matching the single rsa signature offered.
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider();
        hostKeys.setAlgorithm("RSA");
        server.setKeyPairProvider(hostKeys);
        // dhg1 and dhg14 set up as server key exchanges; the client's preferred group1 is among
        // them.
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
            List.of(BuiltinDHFactories.dhg1, BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        server.setCipherFactories(List.of(BuiltinCiphers.aes128cbc, BuiltinCiphers.tripledescbc));
        server.setMacFactories(List.of(BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5));
        server.setSignatureFactories(List.of(BuiltinSignatures.rsa));
        // Both none and zlib are offered; the client's configuration prefers zlib.
        server.setCompressionFactories(List.of(BuiltinCompressions.none, BuiltinCompressions.zlib));
        // Accepts exactly the USER and PASSWORD pair; the session argument is not looked at.
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        // Maps the SFTP view onto root, which clients see as "/".
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.start();
        return server;
    }

    /**
     * The transport settings with the names the server offers.
     */
    public static TransportConfiguration configuration() {
        // Each entry pairs a protocol name with a JCE name and a size in bytes: 16 for AES-128, 24
        // for triple DES, 20 for HMAC-SHA1. Each preferred name matches one the server offers.
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addKeyExchange("diffie-hellman-group1-sha1", DHKeyExchange.class);
        factory.setPrefferedKeyExchange("diffie-hellman-group1-sha1");
        factory.addKeyFormat("ssh-rsa", RSAKeyFormat.class);
        factory.setPrefferedKeyFormat("ssh-rsa");
        factory.addCipher("aes128-cbc", "AES/CBC/NoPadding", 16);
        factory.setPrefferedCipher("aes128-cbc");
        factory.addCipher("3des-cbc", "DESede/CBC/NoPadding", 24);
        factory.addMac("hmac-sha1", "HmacSHA1", 20);
        factory.setPrefferedMac("hmac-sha1");
        factory.addCompression("zlib", ZlibCompression.class);
        factory.setPrefferedCompression("zlib");

        TransportConfiguration configuration = new TransportConfiguration();
        configuration.setAlgorithmFactory(factory);
        // The protocol and software versions make up the identification the client sends when it
        // connects.
        configuration.setProtocolVersion("2.0");
        configuration.setSoftVersion("Test_1.0");
        // Silences the client's logging during tests.
        configuration.setLoggerLevel(LogLevel.OFF);
        return configuration;
    }

    /**
     * The login requests: a password request under the plain method name.
     */
    public static AuthenticationRequest[] requests() {
        // A single request, so login tries only the password method.
        return new AuthenticationRequest[] {new PlainPasswordRequest()};
    }

    /** The "password" method of RFC 4252 8 with a UTF-8 password. */
    static final class PlainPasswordRequest extends AbstractAuthenticationRequest {
        /**
         * Returns a new instance; this class keeps no fields of its own to copy.
         */
        public Object clone() {
            return new PlainPasswordRequest();
        }

        /**
         * Builds the password request's data: FALSE, meaning no password change, then the password
         * as a UTF-8 string, sent with the user and service names under the method name
         * "password".
         */
        protected void execute() throws Exception {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            SshBoolean.FALSE.writeTo(data);
            SshString.writeValue(user.getPassword(), "UTF-8", data);
            session.sendMessage(new SshMsgUserauthRequest(user.getName(), serviceName, "password", data.toByteArray()));
            // Throws unless the server's reply is a success.
            assertSuccess(receiveResponse());
        }
    }

    /**
     * Connects and logs in.
     */
    public static TransportClient login(SshServer server) throws Exception {
        // Connects with the matching algorithms and then logs in with the fixed user and the
        // password request.
        TransportClient transport = new TransportClient(configuration());
        transport.connect("127.0.0.1", server.getPort());
        transport.login(new com.elrorio.inet.ssh.util.User(USER, PASSWORD, null), requests());
        return transport;
    }
}
