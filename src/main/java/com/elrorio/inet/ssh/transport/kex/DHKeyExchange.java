/*
 * Runs the client half of a Diffie-Hellman exchange. It registers KEXDH_REPLY, sends e = g^x mod p
 * and waits for the server's reply through the transport. From f it computes the shared secret,
 * the parsed host key and the SHA-1 exchange hash. Transport.exchangeKeys calls it between KEXINIT
 * and NEWKEYS, then reads the hash and host key and derives keys from the inherited fields set
 * here.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Diffie-Hellman key exchange over the 1024-bit Oakley group 2 with SHA-1
 * (RFC 4253 8 and 8.1).
 */
public class DHKeyExchange extends KeyExchange {
    private static final BigInteger P = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
        + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
        + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
        + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    public DHKeyExchange(Transport transport) {
        super(transport);
    }

    protected String getHashAlgorithm() {
        return "SHA-1";
    }

    public void performClientExchange(byte[] clientKexInit, byte[] serverKexInit,
            KeyFormat hostKeyFormat) throws IOException {
        // Registered before sending so the reply decodes into SshMsgKexDhReply rather than
        // SshMsgUnknown.
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);

        // x from 1 < x < q with q = (p - 1) / 2
        BigInteger q = P.subtract(BigInteger.ONE).shiftRight(1);
        BigInteger x;
        do {
            // Draws q.bitLength() random bits and retries until the value lies strictly between 1
            // and q.
            x = new BigInteger(q.bitLength(), new SecureRandom());
        } while (x.compareTo(BigInteger.ONE) <= 0 || x.compareTo(q) >= 0);
        BigInteger e = G.modPow(x, P);
        transport.sendMessage(new SshMsgKexDhInit(e));

        // receiveMessage is in exchange mode here, so it returns the reply and queues unrelated
        // messages.
        Message message = transport.receiveMessage();
        if (!(message instanceof SshMsgKexDhReply)) throw new TransportException("Expected KEXDH_REPLY, not " + message);
        SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
        BigInteger f = reply.getF();
        // f must lie in 2 to p-2; a value of 1 or p-1 would give a predictable secret.
        if (f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
            throw new TransportException("DH value f out of range");
        }
        // K = f^x mod p, the same value the server gets as e^y mod p.
        secret = f.modPow(x, P);
        hostKey = hostKeyFormat.parse(reply.getHostKey());

        // H hashes V_C, V_S, I_C, I_S, K_S, e, f and K in this order; any byte that differs from
        // the server's input breaks the signature check and the derived keys.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshWriter writer = new SshWriter(data);
        writer.writeString(transport.getClientVersion());
        writer.writeString(transport.getServerVersion());
        writer.writeString(clientKexInit);
        writer.writeString(serverKexInit);
        writer.writeString(reply.getHostKey());
        writer.writeMpint(e);
        writer.writeMpint(f);
        writer.writeMpint(secret);
        exchangeHash = createDigest().digest(data.toByteArray());

        if (transport.getConfiguration().checkServerKeySignature()
                && !hostKeyFormat.verify(exchangeHash, reply.getSignature(), hostKey)) {
            throw new TransportException("The host key signature of the exchange hash is wrong");
        }
    }
}
