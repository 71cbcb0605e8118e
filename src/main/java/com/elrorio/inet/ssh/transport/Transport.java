/*
 * Runs the client side of the SSH binary packet protocol over a pair of streams. open sends the
 * identification string, checks the server's version and completes the first key exchange before
 * any other message can flow. sendPayload and readPayload frame, pad, MAC and encrypt packets
 * under outLock and inLock. They use cipher, MAC and compression fields that stay null, with
 * 8-byte blocks, until NEWKEYS switches each direction. receiveMessage decodes payloads through
 * the type-to-class registry and consumes transport-level messages. It also reenters exchangeKeys
 * when the server sends KEXINIT, and the exchanging flag makes it queue unrelated messages in
 * pending until the exchange ends.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The SSH transport layer (RFC 4253) over a pair of streams: identification
 * exchange, binary packets, algorithm negotiation over the configuration's
 * {@link AlgorithmFactory}, key exchange and the message registry.
 *
 * <p>Received payloads are decoded by the class registered for their type
 * (its static <code>readFrom(SshReader)</code>); unregistered types arrive as
 * {@link SshMsgUnknown}. IGNORE and DEBUG are dropped, a KEXINIT of the
 * server starts a new key exchange, and DISCONNECT ends the transport.</p>
 */
public class Transport {
    /**
     * SSH_MSG_DEBUG has no registered class, so it arrives as SshMsgUnknown and the dispatcher
     * drops it by this number.
     */
    private static final int SSH_MSG_DEBUG = 4;
    /**
     * Upper bound on packet_length that readPayload accepts; a larger value is rejected before a
     * buffer of that size is allocated.
     */
    private static final int MAX_PACKET_LENGTH = 256 * 1024;

    protected final TransportConfiguration configuration;
    protected final Logger logger;

    /**
     * Maps an Integer message type to the Class that decodes it; wrapped as synchronized so
     * registrations and decode lookups on different threads see one consistent map.
     */
    private final Map messages = Collections.synchronizedMap(new HashMap());
    /**
     * Guards the receiving direction: the in stream, inSequence and the inbound cipher, MAC and
     * compression.
     */
    private final Object inLock = new Object();
    /**
     * Guards the sending direction and is held for a whole key exchange, so no other thread can
     * send a packet between KEXINIT and the switch to new keys.
     */
    private final Object outLock = new Object();
    private final SecureRandom random = new SecureRandom();

    private String host;
    private InputStream in;
    private OutputStream out;
    private volatile boolean connected;
    private ProtocolVersion clientVersion;
    private ProtocolVersion serverVersion;
    /**
     * Exchange hash of the first key exchange; set once and reused as session_id in every later
     * key derivation.
     */
    private byte[] sessionId;

    private Cipher inCipher, outCipher;
    private Mac inMac, outMac;
    private Compression inCompression, outCompression;
    /**
     * Block size per direction, never below 8: padding is computed against outBlockLength, and
     * readPayload reads this many bytes before it knows the packet length.
     */
    private int inBlockLength = 8, outBlockLength = 8;
    /**
     * Incremented after every packet, including unencrypted ones, and wrapped to 32 bits; they
     * feed the MAC and no key exchange resets them.
     */
    private long inSequence, outSequence;
    /**
     * True while a key exchange runs; receiveMessage then returns only key exchange messages and
     * queues the rest.
     */
    private boolean exchanging;
    /**
     * Messages that arrived during a key exchange but belong to the caller; they are returned in
     * arrival order once exchanging is false.
     */
    private final LinkedList pending = new LinkedList();

    /**
     * accept returning true means the message was consumed here and the caller never sees it:
     * IGNORE always is, and an unknown message only when its type is DEBUG.
     */
    private final TransportMessageDispatcher dispatcher = new TransportMessageDispatcher() {
        public boolean onSshMsgIgnore(SshMsgIgnore message) {
            return true;
        }

        public boolean onSshMsgUnknown(SshMsgUnknown message) {
            return message.getType() == SSH_MSG_DEBUG;
        }
    };

    /**
     * Registers only what the transport itself must decode; other layers add their types with
     * registerMessage, such as the DH reply during key exchange or SERVICE_ACCEPT at login.
     */
    public Transport(TransportConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        logger = configuration.createLogger();

        registerMessage(SshMsgDisconnect.TYPE, SshMsgDisconnect.class);
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    public TransportConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Decodes messages of the type with the class's static
     * <code>readFrom(SshReader)</code> from now on.
     */
    public void registerMessage(int type, Class messageClass) {
        Assert.notNull(messageClass);
        // A later registration for the same type replaces the earlier class.
        messages.put(Integer.valueOf(type), messageClass);
    }

    /**
     * @return the exchange hash of the first key exchange
     */
    public byte[] getSessionId() {
        // Null until the first key exchange finishes; later exchanges leave it unchanged.
        return sessionId;
    }

    public String getClientVersion() {
        // Both versions are null before open, so these getters only work after the identification
        // exchange.
        return clientVersion.toString();
    }

    public String getServerVersion() {
        return serverVersion.toString();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Exchanges the identification strings and runs the first key exchange.
     */
    protected void open(String host, InputStream in, OutputStream out) throws IOException {
        this.host = host;
        this.in = in;
        this.out = out;
        // Marked connected before any I/O; if a step below fails, the flag stays true until close
        // runs, as TransportClient.connect does on failure.
        connected = true;

        clientVersion = configuration.createProtocolVersion();
        // The client's identification goes out first, without waiting for the server's line.
        clientVersion.writeTo(out);
        serverVersion = ProtocolVersion.readFrom(in);
        logger.log("Server: " + serverVersion);
        String version = serverVersion.getProtocolVersion();
        // Only protocol 2.0 is spoken; a server announcing 1.99 accepts 2.0 as well.
        if (!version.equals("2.0") && !version.equals("1.99")) {
            throw new TransportException("Unsupported protocol version: " + serverVersion);
        }
        // Null means the server's KEXINIT has not been read yet, so exchangeKeys sends the
        // client's first and then waits for it.
        exchangeKeys(null);
    }

    public void sendMessage(Message message) throws IOException {
        sendPayload(toPayload(message));
    }

    /**
     * @return the next message for the caller; during a key exchange the next
     *         key exchange message, the others are kept for later
     */
    public Message receiveMessage() throws IOException {
        synchronized (inLock) {
            while (true) {
                // The queue is drained first, but only outside a key exchange, so the caller gets
                // held messages in arrival order once the keys have changed.
                if (!exchanging && !pending.isEmpty()) return (Message) pending.removeFirst();
                byte[] payload = readPayload();
                Message message = decode(payload);
                // A server-started re-exchange runs inline on this thread with the payload already
                // read; the loop then goes on to the next message.
                if (message instanceof SshMsgKexInit) {
                    exchangeKeys(payload);
                } else if (message instanceof SshMsgDisconnect) {
                    throw disconnected((SshMsgDisconnect) message);
                } else if (!(message instanceof TransportDispatchable)
                        || !((TransportDispatchable) message).accept(dispatcher)) {
                    // While exchanging, types from SshMsgKexInit.TYPE up to 49 belong to the key
                    // exchange and are returned to it. For example, a KEXDH_REPLY of type 31 is
                    // returned, while a message of type 90 is queued.
                    if (!exchanging || (message.getType() >= SshMsgKexInit.TYPE && message.getType() < 50)) return message;
                    pending.add(message);
                }
            }
        }
    }

    /**
     * Sends DISCONNECT and closes the streams.
     */
    public void disconnect() {
        try {
            // Sent only while connected, so a repeated disconnect does not write to closed
            // streams; a failed send still falls through to close.
            if (connected) sendMessage(new SshMsgDisconnect(SshMsgDisconnect.BY_APPLICATION, "Closed by the client"));
        } catch (IOException e) {
            // closing anyway
        }
        close();
    }

    protected void close() {
        // Cleared first so a later disconnect sends nothing; each stream is closed in its own try
        // so a failure on one still closes the other.
        connected = false;
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private TransportException disconnected(SshMsgDisconnect message) {
        // The streams are closed before the exception is built, so callers only need to throw it.
        close();
        return new TransportException("Disconnected by the server: " + message.getReasonCode() + " "
            + message.getDescription());
    }

    /**
     * Runs a key exchange: KEXINIT both ways, negotiation, the exchange of the
     * negotiated method, host key check and NEWKEYS both ways. Other senders
     * wait until it is done.
     *
     * @param serverInit the server's KEXINIT payload if it came first
     */
    private void exchangeKeys(byte[] serverInit) throws IOException {
        // Other threads calling sendMessage block until the new outbound keys are in place.
        // exchanging is reset in finally so a failed exchange does not leave receiveMessage
        // queuing.
        synchronized (outLock) {
            exchanging = true;
            try {
                exchangeKeys(serverInit, configuration.getAlgorithmFactory());
            } finally {
                exchanging = false;
            }
        }
    }

    private void exchangeKeys(byte[] serverInit, AlgorithmFactory factory) throws IOException {
        SshMsgKexInit client = factory.createInitMessage();
        // The client's KEXINIT payload is kept exactly as sent because the exchange hash needs
        // those bytes.
        byte[] clientInit = toPayload(client);
        sendPayload(clientInit);
        // Reads packets directly, not through receiveMessage: until the server's KEXINIT arrives,
        // every other message except DISCONNECT is discarded.
        while (serverInit == null) {
            byte[] payload = readPayload();
            Message message = decode(payload);
            if (message instanceof SshMsgKexInit) serverInit = payload;
            else if (message instanceof SshMsgDisconnect) throw disconnected((SshMsgDisconnect) message);
        }
        // Decoded from the kept bytes so the raw payload, not a re-encoding, goes into the
        // exchange hash.
        SshMsgKexInit server = (SshMsgKexInit) decode(serverInit);

        // Each choice is the first name in the client's list that the server also lists. For
        // example, client ciphers aes128-ctr,aes256-ctr against server aes256-ctr,aes128-ctr give
        // aes128-ctr; "Out" names the client-to-server direction.
        String kex = choose(client.getKexAlgorithms(), server.getKexAlgorithms());
        String hostKey = choose(client.getServerHostKeyAlgorithms(), server.getServerHostKeyAlgorithms());
        String cipherOut = choose(client.getClientServerEncryptionAlgorithms(), server.getClientServerEncryptionAlgorithms());
        String cipherIn = choose(client.getServerClientEncryptionAlgorithms(), server.getServerClientEncryptionAlgorithms());
        String macOut = choose(client.getClientServerMacAlgorithms(), server.getClientServerMacAlgorithms());
        String macIn = choose(client.getServerClientMacAlgorithms(), server.getServerClientMacAlgorithms());
        String compressionOut = choose(client.getClientServerCompressionAlgorithms(),
            server.getClientServerCompressionAlgorithms());
        String compressionIn = choose(client.getServerClientCompressionAlgorithms(),
            server.getServerClientCompressionAlgorithms());
        logger.log("Algorithms: " + kex + " " + hostKey + " " + cipherOut + "/" + cipherIn + " " + macOut + "/"
            + macIn + " " + compressionOut + "/" + compressionIn);

        KeyExchange exchange = factory.getKeyExchange(kex, this);
        // The method sends and receives through this transport on the same thread; Java monitors
        // are reentrant, so its sends pass the outLock already held here.
        exchange.performClientExchange(clientInit, serverInit, factory.getKeyFormat(hostKey));
        // The verifier sees the host key the method produced; a rejection aborts before any
        // direction switches keys.
        if (!configuration.getHostKeyVerifier().verifyHost(host, exchange.getHostKey())) {
            throw new TransportException("Host key of " + host + " not accepted");
        }
        if (sessionId == null) sessionId = exchange.getExchangeHash();

        synchronized (outLock) {
            // NEWKEYS goes out under the old keys, and only then does the outbound side switch.
            // Letters C, A and E are the client-to-server key, IV and MAC key per RFC 4253 7.2; D,
            // B and F are the server-to-client ones.
            sendMessage(new SshMsgNewKeys());
            outCipher = factory.getCipher(cipherOut, exchange.deriveKey(sessionId, 'C', factory.getCipherKeyLength(cipherOut)),
                exchange.deriveKey(sessionId, 'A', factory.getCipherBlockLength(cipherOut)), Cipher.ENCRYPT_MODE);
            // A reported block length under 8 is raised to 8, the minimum padding multiple.
            outBlockLength = Math.max(8, factory.getCipherBlockLength(cipherOut));
            outMac = factory.getMac(macOut, exchange.deriveKey(sessionId, 'E', factory.getMacKeyLength(macOut)));
            outCompression = factory.getCompression(compressionOut, 1);
        }
        synchronized (inLock) {
            // With exchanging still true, receiveMessage returns the next key exchange message.
            // The inbound side switches only after NEWKEYS, because everything before it was sent
            // under the old keys.
            Message message = receiveMessage();
            if (!(message instanceof SshMsgNewKeys)) throw new TransportException("Expected NEWKEYS, not " + message);
            inCipher = factory.getCipher(cipherIn, exchange.deriveKey(sessionId, 'D', factory.getCipherKeyLength(cipherIn)),
                exchange.deriveKey(sessionId, 'B', factory.getCipherBlockLength(cipherIn)), Cipher.DECRYPT_MODE);
            inBlockLength = Math.max(8, factory.getCipherBlockLength(cipherIn));
            inMac = factory.getMac(macIn, exchange.deriveKey(sessionId, 'F', factory.getMacKeyLength(macIn)));
            inCompression = factory.getCompression(compressionIn, 0);
        }
    }

    /**
     * @return the first name of the client's list that the server's holds
     */
    private static String choose(SshNameList client, SshNameList server) throws TransportException {
        String[] names = client.getNames();
        for (int i = 0; i < names.length; i++) {
            if (server.contains(names[i])) return names[i];
        }
        // No common name in any single list aborts the whole exchange.
        throw new TransportException("No common algorithm: client " + client + ", server " + server);
    }

    private Message decode(byte[] payload) throws IOException {
        // The first payload byte is the type, read unsigned as 0 to 255.
        int type = payload[0] & 0xff;
        Class messageClass = (Class) messages.get(Integer.valueOf(type));
        // An unregistered type keeps its body bytes without the type byte.
        if (messageClass == null) return new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));

        SshReader reader = new SshReader(new ByteArrayInputStream(payload, 1, payload.length - 1));
        try {
            // Reflection calls the class's static readFrom(SshReader) on the bytes after the type
            // byte; a class without that method surfaces as TransportException.
            return (Message) messageClass.getMethod("readFrom", SshReader.class).invoke(null, reader);
        } catch (InvocationTargetException e) {
            // IOExceptions from readFrom pass through unwrapped, so a short payload reports as the
            // read error itself.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw new TransportException((Exception) e.getCause());
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    private static byte[] toPayload(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(new SshWriter(payload));
        return payload.toByteArray();
    }

    /**
     * Writes one binary packet: uint32 packet_length, byte padding_length,
     * payload, random padding, then the MAC of sequence number and packet.
     */
    private void sendPayload(byte[] payload) throws IOException {
        synchronized (outLock) {
            // Only the payload is compressed, before padding, so padding and MAC cover the
            // compressed bytes.
            if (outCompression != null) payload = outCompression.update(payload);
            // Padding makes 4 + 1 + payload + padding a multiple of the block length, with at
            // least 4 bytes. For example, with block 8 and payload 10: 8 - 15 % 8 = 1, which is
            // below 4, so padding becomes 9, the packet is 24 bytes and packet_length is 20.
            int padding = outBlockLength - (payload.length + 5) % outBlockLength;
            if (padding < 4) padding += outBlockLength;
            byte[] packet = new byte[5 + payload.length + padding];
            // packet_length counts everything after itself: the padding-length byte, the payload
            // and the padding.
            System.arraycopy(uint32(packet.length - 4), 0, packet, 0, 4);
            packet[4] = (byte) padding;
            System.arraycopy(payload, 0, packet, 5, payload.length);
            byte[] randomPadding = new byte[padding];
            random.nextBytes(randomPadding);
            System.arraycopy(randomPadding, 0, packet, 5 + payload.length, padding);

            // The MAC covers the uint32 sequence number and the unencrypted packet, so it is
            // computed before encryption.
            byte[] mac = null;
            if (outMac != null) {
                outMac.update(uint32(outSequence));
                mac = outMac.doFinal(packet);
            }
            // update, not doFinal, keeps the cipher's running state, so chaining or counters
            // continue into the next packet.
            if (outCipher != null) packet = outCipher.update(packet);
            out.write(packet);
            if (mac != null) out.write(mac);
            out.flush();
            // Wraps modulo 2^32, so after 4294967295 the next number is 0.
            outSequence = (outSequence + 1) & 0xffffffffL;
        }
    }

    /**
     * Reads one binary packet, checks its MAC and returns its payload.
     */
    private byte[] readPayload() throws IOException {
        synchronized (inLock) {
            DataInputStream data = new DataInputStream(in);
            // Only one block is read at first, because packet_length sits inside encrypted data
            // and must be decrypted before the rest can be sized.
            byte[] first = new byte[inBlockLength];
            data.readFully(first);
            if (inCipher != null) first = inCipher.update(first);
            // Read as an unsigned long and cast, so values above Integer.MAX_VALUE turn negative
            // and fail the check below.
            int length = (int) SshUint32.readLongFrom(new ByteArrayInputStream(first));
            // The total 4 + length must be a whole number of blocks. For example, with block 8,
            // length 28 passes and 30 fails; the minimum of 12 makes the packet at least 16 bytes.
            if (length < 12 || length > MAX_PACKET_LENGTH || (length + 4) % inBlockLength != 0) {
                throw new TransportException("Bad packet length: " + length);
            }
            byte[] packet = new byte[4 + length];
            System.arraycopy(first, 0, packet, 0, first.length);
            // The packet is a positive multiple of the block length, so it is never shorter than
            // the first block, and rest holds zero or more bytes.
            byte[] rest = new byte[packet.length - first.length];
            data.readFully(rest);
            if (inCipher != null && rest.length > 0) rest = inCipher.update(rest);
            System.arraycopy(rest, 0, packet, first.length, rest.length);

            // The MAC arrives after the packet, and the local check is computed over the sequence
            // number and the decrypted packet.
            if (inMac != null) {
                byte[] mac = new byte[inMac.getMacLength()];
                data.readFully(mac);
                inMac.update(uint32(inSequence));
                if (!MessageDigest.isEqual(mac, inMac.doFinal(packet)) && configuration.checkMac()) {
                    throw new TransportException("MAC error in packet " + inSequence);
                }
            }
            // Counted even with no MAC active, so the numbering matches the sender's from the very
            // first packet.
            inSequence = (inSequence + 1) & 0xffffffffL;

            // Payload length is packet_length minus the padding-length byte minus the padding,
            // read unsigned; for example, length 20 with padding 9 gives 10.
            int payloadLength = length - 1 - (packet[4] & 0xff);
            if (payloadLength < 1) throw new TransportException("Bad padding length: " + (packet[4] & 0xff));
            byte[] payload = inCompression != null ? inCompression.update(packet, 5, payloadLength)
                : Arrays.copyOfRange(packet, 5, 5 + payloadLength);
            // Rejected because decode needs at least the type byte, even after decompression.
            if (payload.length == 0) throw new TransportException("Empty payload");
            return payload;
        }
    }

    private static byte[] uint32(long value) {
        // Big-endian low 32 bits, the SSH uint32 encoding; higher bits are dropped.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
