/*
 * Runs one SSH session channel over a transport and exposes its data as an InputStream and an
 * OutputStream. All channel state lives here, and every state change happens in synchronized
 * methods. When a stream has to wait, it pulls the next transport message through receive, which
 * updates the flags, the data queue and the windows. The calls must come in order: open, then
 * optionally startSubsystem, then stream use, then close. A read that is blocked in receive holds
 * the channel's lock, so a write from another thread waits until that read returns.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.ChannelMessage;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * A session channel of the SSH connection protocol (RFC 4254) over a logged
 * in transport, with its data as a pair of streams.
 *
 * <p>The channel reads the transport itself, when its input stream waits for
 * data or its output stream for window space: one channel at a time runs on a
 * transport. Its window is adjusted as the input stream is read; global
 * requests and the server's channel requests are refused.</p>
 */
public class SessionChannel {
    /** The window the channel opens with and keeps up. */
    public static final long WINDOW_SIZE = 2 * 1024 * 1024;
    /** The largest data packet the channel takes. */
    public static final long MAX_PACKET_SIZE = 32 * 1024;

    private static final String SESSION = "session";
    private static final String SUBSYSTEM = "subsystem";
    private static final String CHARSET = "UTF-8";

    private final TransportClient transport;
    /**
     * Always 0, and receive throws on any channel message addressed to another number, so only
     * this one channel can be served on the transport.
     */
    private final long localId = 0;
    /**
     * The server's channel number, its remaining window and its largest packet, all taken from the
     * open confirmation. remoteWindow drops by every byte written and grows by every window adjust
     * the server sends.
     */
    private long remoteId;
    private long remoteWindow;
    private long remoteMaxPacket;
    /**
     * Bytes delivered to the reader, or discarded as extended data, since the last window adjust
     * sent.
     */
    private long consumed;
    /**
     * Queue of received data chunks, oldest first; dataOffset is how far the first chunk has
     * already been read.
     */
    private final LinkedList data = new LinkedList();
    private int dataOffset;
    private boolean opened, eof, eofSent, closed, closeSent;

    private final InputStream in = new InputStream() {
        public int read() throws IOException {
            byte[] b = new byte[1];
            // The & 0xff maps the byte to 0..255, so -1 can only mean end of stream.
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return SessionChannel.this.read(b, off, len);
        }

        public int available() {
            return SessionChannel.this.available();
        }
    };

    private final OutputStream out = new OutputStream() {
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            SessionChannel.this.write(b, off, len);
        }

        // Closing the output stream only sends EOF; the channel stays open for reading until
        // close() is called.
        public void close() throws IOException {
            sendEof();
        }
    };

    public SessionChannel(TransportClient transport) {
        Assert.notNull(transport);
        this.transport = transport;
        // Registering these types lets the transport decode them into these classes; any type not
        // listed here is never returned to receive as one of them.
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    /**
     * Opens the channel.
     * @throws TransportException when the server refuses it
     */
    public synchronized void open() throws IOException {
        Assert.isTrue(!opened, "The channel is open already");
        transport.sendMessage(new SshMsgChannelOpen(SESSION, localId, WINDOW_SIZE, MAX_PACKET_SIZE));
        Message reply;
        do {
            // receive handles global requests, server channel requests and data itself; any other
            // message it returns before the answer, such as a window adjust, is ignored here.
            reply = receive();
        } while (!(reply instanceof SshMsgChannelOpenConfirmation) && !(reply instanceof SshMsgChannelOpenFailure));
        if (reply instanceof SshMsgChannelOpenFailure) {
            throw new TransportException("Channel refused: " + ((SshMsgChannelOpenFailure) reply).getReasonCode() + " "
                + ((SshMsgChannelOpenFailure) reply).getDescription());
        }
        SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) reply;
        // The server's own number becomes the recipient of every message this channel sends from
        // now on.
        remoteId = confirmation.getSender();
        remoteWindow = confirmation.getWindowSize();
        remoteMaxPacket = confirmation.getMaxPacketSize();
        opened = true;
    }

    /**
     * Starts a subsystem (such as "sftp") on the open channel; its streams are
     * the channel's from now on.
     * @throws TransportException when the server refuses it
     */
    public synchronized void startSubsystem(String name) throws IOException {
        Assert.isTrue(opened, "The channel is not open");
        ByteArrayOutputStream typeData = new ByteArrayOutputStream();
        // The name is pre-encoded as an SSH string, because SshMsgChannelRequest writes its type
        // data bytes exactly as given.
        SshString.writeValue(name, CHARSET, typeData);
        transport.sendMessage(new SshMsgChannelRequest(remoteId, SUBSYSTEM, true, typeData.toByteArray()));
        Message reply;
        do {
            // Checked before each wait, so a close from the server ends the wait with an exception
            // instead of reading on without end.
            if (closed) throw new TransportException("Channel closed by the server");
            reply = receive();
        } while (!(reply instanceof SshMsgChannelSuccess) && !(reply instanceof SshMsgChannelFailure));
        if (reply instanceof SshMsgChannelFailure) throw new TransportException("Subsystem refused: " + name);
    }

    public InputStream getInputStream() {
        return in;
    }

    /**
     * @return the stream of the channel's data; closing it sends EOF
     */
    public OutputStream getOutputStream() {
        return out;
    }

    public synchronized boolean isOpen() {
        return opened && !closed;
    }

    /**
     * Tells the server that no more data follows.
     */
    public synchronized void sendEof() throws IOException {
        // Idempotent: this does nothing before open, after an EOF, or after a close has been sent,
        // so the message goes out at most once.
        if (!opened || eofSent || closeSent) return;
        eofSent = true;
        transport.sendMessage(new SshMsgChannelEof(remoteId));
    }

    /**
     * Closes the channel and waits for the server's close.
     */
    public synchronized void close() throws IOException {
        // && binds tighter than ||, so this returns only when the channel was never opened or both
        // closes have already happened.
        if (!opened || closed && closeSent) return;
        if (!closeSent) {
            closeSent = true;
            transport.sendMessage(new SshMsgChannelClose(remoteId));
        }
        // Waits for the server's close; data arriving meanwhile is still queued, and window
        // adjusts are still applied.
        while (!closed) {
            receive();
        }
    }

    synchronized int available() {
        int available = 0;
        // Example: with queued chunks of 10 and 5 bytes and dataOffset 3, this gives 15 - 3 = 12.
        for (int i = 0; i < data.size(); i++) {
            available += ((byte[]) data.get(i)).length;
        }
        return available - dataOffset;
    }

    synchronized int read(byte[] b, int off, int len) throws IOException {
        // A zero-length read returns 0 at once and never blocks, even at end of stream.
        if (len == 0) return 0;
        while (data.isEmpty()) {
            // -1 comes only when the queue is empty and EOF or close was seen, so data that was
            // queued before EOF is still delivered.
            if (eof) return -1;
            receive();
        }
        byte[] first = (byte[]) data.getFirst();
        // Each call copies from the first chunk only, so a read may return fewer bytes than asked.
        // For example, a 10-byte chunk read with len 4 gives 4 and leaves dataOffset at 4; the
        // next read with len 100 gives 6, drops the chunk and resets dataOffset to 0.
        int n = Math.min(len, first.length - dataOffset);
        System.arraycopy(first, dataOffset, b, off, n);
        dataOffset += n;
        if (dataOffset == first.length) {
            data.removeFirst();
            dataOffset = 0;
        }
        // Window credit counts bytes handed to the caller, not bytes received, so the server's
        // window stays tied to how fast the reader drains the queue.
        consume(n);
        return n;
    }

    synchronized void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // Checked on every pass, because the receive below may process a close from the server
            // in the middle of a write.
            if (eofSent || closeSent || closed) throw new IOException("The channel is closed for writing");
            if (remoteWindow == 0) {
                // With no window left, this blocks on the transport until a window adjust or a
                // close arrives.
                receive();
                continue;
            }
            // Each packet is capped by both the window and the packet limit. For example, len
            // 50000, window 100000 and max packet 32768 send 32768 and then 17232 bytes, leaving a
            // window of 50000. The int cast cannot overflow, because the result is never above
            // len.
            int n = (int) Math.min(len, Math.min(remoteWindow, remoteMaxPacket));
            transport.sendMessage(new SshMsgChannelData(remoteId, Arrays.copyOfRange(b, off, off + n)));
            remoteWindow -= n;
            off += n;
            len -= n;
        }
    }

    /**
     * Gives the server window for the bytes taken, once they are half the window.
     */
    private void consume(int n) throws IOException {
        consumed += n;
        // With WINDOW_SIZE 2097152, an adjust goes out once 1048576 or more bytes are consumed,
        // and it adds exactly the consumed count. No adjust is sent after a close in either
        // direction.
        if (consumed >= WINDOW_SIZE / 2 && !closed && !closeSent) {
            transport.sendMessage(new SshMsgChannelWindowAdjust(remoteId, consumed));
            consumed = 0;
        }
    }

    /**
     * Reads the next message of the transport and applies it to the channel.
     * @return the message
     */
    private Message receive() throws IOException {
        while (true) {
            Message message = transport.receiveMessage();
            if (message instanceof SshMsgGlobalRequest) {
                // Global requests are not tied to a channel, so they are handled before the
                // recipient check, refused when a reply is wanted, and never returned to callers.
                if (((SshMsgGlobalRequest) message).isWantReply()) transport.sendMessage(new SshMsgRequestFailure());
                continue;
            }
            // Besides foreign messages, this also rejects a channel message addressed to any
            // number other than localId.
            if (!(message instanceof ChannelMessage) || ((ChannelMessage) message).getRecipient() != localId) {
                throw new TransportException("Unexpected message: " + message);
            }
            if (message instanceof SshMsgChannelData) {
                data.add(((SshMsgChannelData) message).getData());
            } else if (message instanceof SshMsgChannelExtendedData) {
                // Extended data, such as standard error, is discarded, but its length still counts
                // as consumed so that the server's window is refilled.
                consume(((SshMsgChannelExtendedData) message).getData().length);
            } else if (message instanceof SshMsgChannelWindowAdjust) {
                remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
            } else if (message instanceof SshMsgChannelEof) {
                eof = true;
            } else if (message instanceof SshMsgChannelClose) {
                // A close implies EOF for reading. The close is answered once, unless close()
                // already sent one.
                eof = true;
                closed = true;
                if (!closeSent) {
                    closeSent = true;
                    transport.sendMessage(new SshMsgChannelClose(remoteId));
                }
            } else if (message instanceof SshMsgChannelRequest) {
                // Server requests on the channel are refused, or dropped when no reply is wanted,
                // and are never returned to callers.
                if (((SshMsgChannelRequest) message).isWantReply()) transport.sendMessage(new SshMsgChannelFailure(remoteId));
                continue;
            }
            return message;
        }
    }
}
