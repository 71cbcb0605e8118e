package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.requests.KeyboardInteractiveRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordRequest;
import com.elrorio.inet.ssh.authentication.requests.PublicKeyRequest;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.LogLevel;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.future.KeyExchangeFuture;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KexProposalOption;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SSH transport and login against an in-process Apache MINA SSHD on
 * 127.0.0.1 with the legacy algorithms the client implements. The client
 * names its algorithms and versions through the public setters, since the
 * built-in names are emptied.
 */
@Timeout(60)
class TransportClientTest {
    private SshServer server;
    private TransportClient client;

    @BeforeEach
    void startServer(@TempDir Path dir) throws IOException {
        TestLicense.grant();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(dir.resolve("host.ser"));
        hostKeys.setAlgorithm("RSA");
        server.setKeyPairProvider(hostKeys);
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
            List.of(BuiltinDHFactories.dhg1, BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        server.setCipherFactories(List.of(BuiltinCiphers.aes128ctr, BuiltinCiphers.aes128cbc, BuiltinCiphers.tripledescbc));
        server.setMacFactories(List.of(BuiltinMacs.hmacmd5, BuiltinMacs.hmacsha1));
        server.setSignatureFactories(List.of(BuiltinSignatures.rsa));
        server.setCompressionFactories(List.of(BuiltinCompressions.none, BuiltinCompressions.zlib));
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(new DefaultKeyboardInteractiveAuthenticator());
        server.setPublickeyAuthenticator(AcceptAllPublickeyAuthenticator.INSTANCE);
        CoreModuleProperties.WELCOME_BANNER.set(server, "Welcome");
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        if (client != null) client.disconnect();
        server.stop(true);
    }

    static TransportConfiguration configuration() {
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addKeyExchange("diffie-hellman-group1-sha1", DHKeyExchange.class);
        factory.setPrefferedKeyExchange("diffie-hellman-group1-sha1");
        factory.addKeyFormat("ssh-rsa", RSAKeyFormat.class);
        factory.setPrefferedKeyFormat("ssh-rsa");
        factory.addCipher("aes128-cbc", "AES/CBC/NoPadding", 16);
        factory.setPrefferedCipher("aes128-cbc");
        factory.addMac("hmac-sha1", "HmacSHA1", 20);
        factory.setPrefferedMac("hmac-sha1");
        factory.addCompression("zlib", ZlibCompression.class);
        factory.setPrefferedCompression("zlib");

        TransportConfiguration configuration = new TransportConfiguration();
        configuration.setAlgorithmFactory(factory);
        configuration.setProtocolVersion("2.0");
        configuration.setSoftVersion("Test_1.0");
        configuration.setLoggerLevel(LogLevel.OFF);
        return configuration;
    }

    private TransportClient connect(TransportConfiguration configuration) throws IOException {
        client = new TransportClient(configuration);
        client.connect("127.0.0.1", server.getPort());
        return client;
    }

    private Session serverSession() {
        return server.getActiveSessions().get(0);
    }

    @Test
    void exchangesKeysAndEncryptedMessages() throws IOException {
        connect(configuration());
        assertEquals(20, client.getSessionId().length);
        Session session = serverSession();
        assertEquals("diffie-hellman-group1-sha1", session.getNegotiatedKexParameter(KexProposalOption.ALGORITHMS));
        assertEquals("aes128-cbc", session.getNegotiatedKexParameter(KexProposalOption.C2SENC));
        assertEquals("hmac-sha1", session.getNegotiatedKexParameter(KexProposalOption.S2CMAC));
        assertEquals("zlib", session.getNegotiatedKexParameter(KexProposalOption.S2CCOMP));

        // packets 0-2 were KEXINIT, KEXDH_INIT and NEWKEYS; the server names the unknown one by number
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 'x');
        client.sendMessage(new SshMsgIgnore(data));
        client.sendMessage(new SshMsgUnknown(200, new byte[] {1, 2, 3}));
        SshMsgUnimplemented unimplemented = (SshMsgUnimplemented) client.receiveMessage();
        assertEquals(4, unimplemented.getMessageNo());

        client.registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        client.sendMessage(new SshMsgServiceRequest("ssh-userauth"));
        assertEquals("ssh-userauth", ((SshMsgServiceAccept) client.receiveMessage()).getServiceName());
    }

    @Test
    void followsKeyExchangeStartedByServer() throws Exception {
        connect(configuration());
        byte[] sessionId = client.getSessionId();
        client.sendMessage(new SshMsgUnknown(200, new byte[0]));
        assertInstanceOf(SshMsgUnimplemented.class, client.receiveMessage());

        KeyExchangeFuture rekey = serverSession().reExchangeKeys();
        client.sendMessage(new SshMsgUnknown(200, new byte[0]));
        assertInstanceOf(SshMsgUnimplemented.class, client.receiveMessage());
        assertTrue(rekey.await(10, TimeUnit.SECONDS));
        assertNull(rekey.getException());
        assertArrayEquals(sessionId, client.getSessionId());
    }

    @Test
    void truncatedServiceAcceptIsAnError() {
        byte[] truncated = {0, 0, 0, 12, 's', 's', 'h', '-'};
        assertThrows(IOException.class,
            () -> SshMsgServiceAccept.readFrom(new SshReader(new ByteArrayInputStream(truncated))));
        assertThrows(IOException.class, () -> SshMsgServiceAccept.readFrom(new ByteArrayInputStream(truncated)));
    }

    @Test
    void rejectedHostKeyOrEmptiedNamesStopTheConnect() {
        TransportConfiguration rejecting = configuration();
        rejecting.setHostKeyVerifier((host, key) -> false);
        assertThrows(TransportException.class, () -> connect(rejecting));
        assertFalse(client.isConnected());

        // the default names and versions are emptied (AlgorithmFactory, TransportConfiguration)
        TransportConfiguration defaults = new TransportConfiguration();
        defaults.setLoggerLevel(LogLevel.OFF);
        assertThrows(IOException.class, () -> connect(defaults));
    }

    @Test
    void loginRunsEachRequestAsFarAsItsEmptiedLiteralLets() throws Exception {
        connect(configuration());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        User user = new User("test", "secret", generator.generateKeyPair());
        PasswordRequest password = new PasswordRequest();
        PublicKeyRequest publicKey = new PublicKeyRequest();
        KeyboardInteractiveRequest keyboard = new KeyboardInteractiveRequest();

        RequestFailureException failure = assertThrows(RequestFailureException.class,
            () -> client.login(user, new AuthenticationRequest[] {password, publicKey, keyboard}));
        assertTrue(Arrays.asList(failure.getMethods()).contains("password"));
        // the charset is emptied (PasswordRequest:61): nothing is sent
        assertInstanceOf(UnsupportedEncodingException.class, password.getError());
        // the JCA-to-format names are emptied (PublicKeyRequest:83): nothing is sent
        assertInstanceOf(IllegalArgumentException.class, publicKey.getError());
        // the method name is emptied (AbstractKBIRequest:68): sent, and the server refuses the method
        assertInstanceOf(RequestFailureException.class, keyboard.getError());
        assertFalse(keyboard.isSuccessful());
        assertEquals("Welcome", keyboard.getBanner().trim());
    }
}
