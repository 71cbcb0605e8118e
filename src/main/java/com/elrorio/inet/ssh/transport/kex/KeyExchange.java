/*
 * Holds what every key exchange method must produce: the shared secret, the exchange hash and the
 * server host key. It turns these into session keys. Subclasses fill the protected fields in
 * performClientExchange. Transport then reads the hash and host key and calls deriveKey once per
 * key, IV and MAC key, so deriveKey works only after a completed exchange.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * A key exchange method run over a {@link Transport} after both KEXINIT
 * messages: it yields the shared secret K, the exchange hash H and the
 * server's host key, and derives the session keys from them (RFC 4253 7.2).
 */
public abstract class KeyExchange {
    protected final Transport transport;
    /**
     * These three are null until performClientExchange sets them.
     */
    protected BigInteger secret;
    protected byte[] exchangeHash;
    protected PublicKey hostKey;

    public KeyExchange(Transport transport) {
        this.transport = transport;
    }

    /**
     * Runs the client side of the exchange.
     *
     * @param clientKexInit the payload of the client's KEXINIT
     * @param serverKexInit the payload of the server's KEXINIT
     * @param hostKeyFormat the negotiated host key algorithm
     */
    public abstract void performClientExchange(byte[] clientKexInit, byte[] serverKexInit,
            KeyFormat hostKeyFormat) throws IOException;

    /**
     * @return the name of the hash algorithm of this method
     */
    protected abstract String getHashAlgorithm();

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public PublicKey getHostKey() {
        return hostKey;
    }

    /**
     * Derives a key: HASH(K || H || letter || session_id), extended by
     * HASH(K || H || key so far) up to the length.
     */
    public byte[] deriveKey(byte[] sessionId, char letter, int length) throws IOException {
        ByteArrayOutputStream k = new ByteArrayOutputStream();
        // K enters the hash as an SSH mpint, the same encoding under which it went into H.
        new SshWriter(k).writeMpint(secret);
        MessageDigest digest = createDigest();
        digest.update(k.toByteArray());
        digest.update(exchangeHash);
        // The letter contributes one byte; for example, 'A' selects the client-to-server IV.
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        // Each extension round hashes K, H and all key bytes so far. For example, SHA-1 gives 20
        // bytes, so a 32-byte key takes one extra round to reach 40 bytes and is then cut to 32.
        while (key.length < length) {
            digest.update(k.toByteArray());
            digest.update(exchangeHash);
            digest.update(key);
            byte[] next = digest.digest();
            byte[] longer = new byte[key.length + next.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(next, 0, longer, key.length, next.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }

    protected MessageDigest createDigest() throws TransportException {
        try {
            // A fresh digest on every call, so no hashing state is shared between derivations; an
            // unknown name becomes a TransportException.
            return MessageDigest.getInstance(getHashAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new TransportException(e);
        }
    }
}
