/*
 * Drives a StreamReceiver from a second Dispatcher acting as the sending peer, with every event
 * the receiver sends back landing in peerGot. Each test runs receiver.run on its own thread
 * through start, whose FutureTask hands the run's exception back to the test through get. Byte
 * counts the run reports go to progress. handshake must finish before pieces are sent, because the
 * receiver only takes events once its run has registered the stream. next skips events of other
 * kinds until the wanted one arrives.
 */
package com.elrorio.inet.transport.pacing;

import com.elrorio.inet.transport.datagram.flow.pacing.events.CloseEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DataEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DataOutEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DrainEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Event;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Heartbeat;
import com.elrorio.inet.transport.datagram.flow.pacing.events.IdleEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Ping;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Pong;
import com.elrorio.inet.transport.datagram.flow.pacing.events.ProgressEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.RequestEvent;
import com.elrorio.util.TestLicense;
import com.elrorio.util.TimeSpan;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

// A stream received over UDP on 127.0.0.1; the test plays the sending peer through a Dispatcher of its own.
class StreamReceiverTest {

    private static final int STREAM = 7;

    /**
     * Filled on the peer dispatcher's thread and drained by the test thread; the blocking queue
     * lets each poll wait with a timeout.
     */
    private final BlockingQueue<Event> peerGot = new LinkedBlockingQueue<Event>();
    /**
     * Written by the receiver's run thread and read by the test thread, hence a thread-safe list.
     */
    private final List<Long> progress = new CopyOnWriteArrayList<Long>();
    private Dispatcher receiverSide;
    private Dispatcher peerSide;
    private InetSocketAddress receiverAddress;
    private InetSocketAddress peerAddress;

    @BeforeEach
    void open() throws IOException {
        TestLicense.grant();
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port; the chosen address is read back just below.
        DatagramSocket receiverSocket = new DatagramSocket(0, localhost);
        DatagramSocket peerSocket = new DatagramSocket(0, localhost);
        receiverAddress = (InetSocketAddress) receiverSocket.getLocalSocketAddress();
        peerAddress = (InetSocketAddress) peerSocket.getLocalSocketAddress();
        receiverSide = new Dispatcher(receiverSocket);
        peerSide = new Dispatcher(peerSocket);
        // Only the peer side registers here; the receiver side gets the stream registered by
        // receiver.run.
        peerSide.register(STREAM, peerGot::add);
    }

    @AfterEach
    void close() {
        receiverSide.close();
        peerSide.close();
    }

    @Test
    void receivesPiecesOutOfOrderAndWritesTheStreamInOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamReceiver receiver = new StreamReceiver(STREAM, out, peerAddress, receiverSide, 4, 4, TimeSpan.of(30), true);
        FutureTask<Void> run = start(receiver);
        handshake();
        // A close from another source address; the full stream still arrives below, so the
        // receiver must ignore it.
        closeFrom("127.0.0.2");

        // Chunk 0 is "hel"+"lo, " (7 bytes), chunk 1 "paced " (6) and chunk 2 "wor"+"ld!" (6),
        // sent out of order with a duplicate "hel". "too far" in chunk 9 must never reach the
        // output.
        send(data(1, 0, "paced ", 6));
        send(data(0, 3, "lo, ", 7));
        send(data(2, 0, "wor", 6));
        send(data(0, 0, "hel", 7));
        send(data(0, 0, "hel", 7));
        send(data(9, 0, "too far", 7));
        send(new RequestEvent(STREAM, 2, 5, 6));
        DataOutEvent partial = next(DataOutEvent.class);
        // The reply echoes chunk 2 and count 5 from the request; parts {0, 3} matches the one
        // piece of chunk 2 held so far, "wor" at offset 0, length 3.
        assertEquals(2, partial.chunkIndex);
        assertEquals(5, partial.count);
        assertArrayEquals(new int[] {0, 3}, partial.parts);

        send(data(2, 3, "ld!", 6));
        send(new RequestEvent(STREAM, 0, 6, 7));
        // Once chunk 2 is complete, a request for chunk 0 is answered with a ProgressEvent instead
        // of a DataOutEvent.
        ProgressEvent done = next(ProgressEvent.class);
        assertEquals(0, done.chunkIndex);
        assertEquals(6, done.count);
        send(new Ping(STREAM, 42));
        assertEquals(42, next(Pong.class).value);

        // Sends IdleEvent up to 19 times, waiting a second each time, until a DrainEvent comes
        // back; anything else polled meanwhile is discarded.
        int tries = 0;
        do {
            assertTrue(++tries < 20, "no DrainEvent");
            send(new IdleEvent(STREAM));
        } while (!(peerGot.poll(1, TimeUnit.SECONDS) instanceof DrainEvent));
        // After the drain the run must end without an exception within 20 seconds; otherwise get
        // throws.
        run.get(20, TimeUnit.SECONDS);
        assertEquals("hello, paced world!", out.toString("US-ASCII"));
        // 19 = 7 + 6 + 6, and the last reported progress value must equal it.
        assertEquals(19, receiver.getBytesReceived());
        assertEquals(Long.valueOf(19), progress.get(progress.size() - 1));
    }

    @Test
    void silentPeerTimesOut() throws Exception {
        StreamReceiver receiver = new StreamReceiver(STREAM, new ByteArrayOutputStream(), peerAddress, receiverSide, 4, 4,
                TimeSpan.of(1), false);
        FutureTask<Void> run = start(receiver);
        next(Heartbeat.class);
        ExecutionException e = assertThrows(ExecutionException.class, () -> run.get(20, TimeUnit.SECONDS));
        assertInstanceOf(InterruptedIOException.class, e.getCause());
        next(CloseEvent.class);
    }

    @Test
    void closeFromThePeerEndsTheRun() throws Exception {
        StreamReceiver receiver = new StreamReceiver(STREAM, new ByteArrayOutputStream(), peerAddress, receiverSide, 4, 4,
                TimeSpan.of(30), true);
        FutureTask<Void> run = start(receiver);
        handshake();
        // A close from the real peer address ends the run with an IOException (subclasses also
        // pass) and is answered with a CloseEvent.
        send(new CloseEvent(STREAM));
        ExecutionException e = assertThrows(ExecutionException.class, () -> run.get(20, TimeUnit.SECONDS));
        assertInstanceOf(IOException.class, e.getCause());
        next(CloseEvent.class);
    }

    private FutureTask<Void> start(StreamReceiver receiver) {
        FutureTask<Void> run = new FutureTask<Void>(() -> {
            // Each progress callback appends its byte count; the stream argument is ignored.
            receiver.run((stream, bytes) -> progress.add(bytes));
            return null;
        });
        new Thread(run).start();
        return run;
    }

    // The receiver takes events once its run has registered the stream: ping until it answers.
    private void handshake() throws Exception {
        // Up to 19 pings, each followed by a 500 ms wait for a Pong.
        int tries = 0;
        do {
            assertTrue(++tries < 20, "no Pong");
            send(new Ping(STREAM, 0));
        } while (!(peerGot.poll(500, TimeUnit.MILLISECONDS) instanceof Pong));
    }

    // Events from another address than the peer's are dropped; the stream goes on.
    private void closeFrom(String address) throws IOException {
        Dispatcher stranger = new Dispatcher(new DatagramSocket(0, InetAddress.getByName(address)));
        try {
            CloseEvent forged = new CloseEvent(STREAM);
            forged.destination = receiverAddress;
            stranger.submit(forged);
        } finally {
            stranger.close();
        }
    }

    private static DataEvent data(int chunk, int offset, String text, int total) {
        // The texts are ASCII, so with an ASCII-compatible default charset each character is one
        // byte, which the totals and the 19 rely on.
        return new DataEvent(STREAM, chunk, offset, text.getBytes(), total);
    }

    private void send(Event event) throws IOException {
        event.destination = receiverAddress;
        peerSide.submit(event);
    }

    private <T extends Event> T next(Class<T> kind) throws InterruptedException {
        while (true) {
            // null after 10 seconds fails the test; events of other kinds are dropped, so a later
            // next cannot see them.
            Event event = peerGot.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no " + kind.getSimpleName());
            if (kind.isInstance(event)) {
                return kind.cast(event);
            }
        }
    }
}
