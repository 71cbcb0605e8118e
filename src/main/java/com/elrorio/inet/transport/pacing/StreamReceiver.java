/*
 * Receives one stream of a paced datagram flow and writes it to an OutputStream, chunk by chunk
 * and in index order. The Dispatcher's thread calls onReceive, which filters by peer address and
 * routes each event to onData, onRequest, onPing, onIdle or onClose; these fill the Buffer and
 * move complete chunks into a bounded queue. The thread in run first sends heartbeats until the
 * peer is heard, then takes chunks off the queue and writes them. Volatile fields carry stop,
 * failure and the inactivity deadline between the two threads, and an idle acknowledgment, a close
 * or a timeout ends run.
 */
package com.elrorio.inet.transport.pacing;

import com.elrorio.inet.transport.datagram.flow.pacing.events.CloseListener;
import com.elrorio.inet.transport.datagram.flow.pacing.events.CloseEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DataEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DataOutEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DrainEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Event;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DataListener;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Handler;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Heartbeat;
import com.elrorio.inet.transport.datagram.flow.pacing.events.IdleEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Listener;
import com.elrorio.inet.transport.datagram.flow.pacing.events.IdleListener;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Ping;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Pong;
import com.elrorio.inet.transport.datagram.flow.pacing.events.ProgressEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.RequestEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Exceptions;
import com.elrorio.util.IoUtils;
import com.elrorio.util.TimeSpan;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamReceiver implements PacedStream, DataListener, Handler, Listener, IdleListener, CloseListener {

    /**
     * Log and exception texts built once by decode when the class loads; they are used by index.
     */
    private static final String[] MESSAGES = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private static final TimeSpan POLL_TIMEOUT = TimeSpan.of(5);
    /**
     * How long the writing thread waits on the queue before it checks the inactivity deadline.
     */
    private static final TimeSpan IDLE_TIMEOUT = TimeSpan.of(10);
    /**
     * Progress is reported on every hundredth accepted packet and on each completed chunk.
     */
    private static final int PACKETS_PER_PROGRESS = 100;

    private final int channelId;
    private final OutputStream out;
    private final Dispatcher dispatcher;
    private final Buffer buffer;
    private final BlockingQueue<Chunk> queue;
    private final TimeSpan timer;
    private final Logger logger;

    /**
     * Replaced by each accepted event's source, so replies follow the peer's latest port.
     */
    private volatile InetSocketAddress remoteAddress;
    private volatile boolean peerHeard;
    private volatile boolean stopped;
    private volatile IOException failure;
    /**
     * Holds an absolute deadline set by touch, not a past time; checkTimeout fails once it passes.
     */
    private volatile long lastActivity;
    /**
     * onData updates it on the dispatcher's thread, and getBytesReceived may read it from any
     * thread.
     */
    private volatile long bytesReceived;
    private volatile long packetsReceived;
    private ProgressListener listener;

    public StreamReceiver(int channelId, OutputStream out, InetSocketAddress remoteAddress, Dispatcher dispatcher, int bufferSize,
                        int blockSize, TimeSpan timer, boolean peerHeard) {
        this.channelId = channelId;
        Assert.notNull(out);
        this.out = out;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        Assert.notNull(dispatcher);
        this.dispatcher = dispatcher;
        this.buffer = new Buffer(bufferSize);
        Assert.notNull(timer);
        this.timer = timer;
        // blockSize bounds how many complete chunks may wait to be written; the rest stay in the
        // Buffer.
        this.queue = new ArrayBlockingQueue<Chunk>(blockSize);
        // When true, the peer is already known, which skips the heartbeat phase.
        this.peerHeard = peerHeard;
        this.logger = Logger.getLogger(MESSAGES[4]);
    }

    public int getChannelId() {
        return channelId;
    }

    public void run(ProgressListener listener) throws IOException {
        Assert.notNull(listener);
        this.listener = listener;
        // Registration comes before the first heartbeat, so the peer's first reply already reaches
        // onReceive.
        dispatcher.register(channelId, this);
        try {
            loop();
            drain();
            // A CloseEvent from the peer is raised only now, after the queued chunks have been
            // written.
            throwFailure();
        } catch (Throwable e) {
            logWarning(e);
            send(new CloseEvent(channelId));
            throw Exceptions.wrap(e);
        } finally {
            // Runs on every exit, so the dispatcher stops calling this stream and closeQuietly is
            // called on the output.
            dispatcher.unregister(channelId);
            IoUtils.closeQuietly(out);
        }
    }

    public void stop() {
        this.stopped = true;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void onReceive(Event event) {
        // Only the IP address is compared, so a datagram from the peer's host on another port is
        // accepted and moves remoteAddress there.
        if (sameAddress(event)) {
            peerHeard = true;
            remoteAddress = event.source;
            touch();
            dispatch(event);
        }
    }

    public void onData(DataEvent event) {
        Chunk chunk = buffer.get(event.chunkIndex);
        boolean wrote;
        if (chunk != null) {
            wrote = chunk.write(event.offset, event.payload);
        } else if (buffer.canCreate(event.chunkIndex)) {
            chunk = new Chunk(event.chunkIndex, event.total);
            buffer.add(chunk);
            wrote = chunk.write(event.offset, event.payload);
        } else {
            wrote = false;
        }

        // Duplicate, overlapping or out-of-window pieces are not counted.
        if (wrote) {
            recordReceived(chunk, event.payload.length);
        }

        // Runs even when nothing was written, so chunks held back by a full queue get another
        // chance.
        buffer.drainTo(queue);
    }

    public void onRequest(RequestEvent event) {
        Chunk chunk = buffer.get(event.chunkIndex);
        if (chunk != null) {
            handleChunk(event, chunk);
        } else {
            sendRequest(event);
        }
    }

    public void onPing(Ping event) {
        send(new Pong(channelId, event.value));
    }

    public void onIdle(IdleEvent event) {
        // Only when no chunk is partly received or waiting to be written does the receiver answer
        // with a DrainEvent and stop; otherwise the IdleEvent is ignored.
        if (buffer.isEmpty() && queue.isEmpty()) {
            send(new DrainEvent(channelId));
            stop();
        }
    }


    public void onClose(CloseEvent event) {
        // Only recorded here: drain keeps writing until the queue is empty, then throwFailure
        // raises it.
        failure = new IOException(MESSAGES[1]);
    }

    private void checkTimeout() throws InterruptedIOException {
        if (Deadlines.expired(lastActivity)) {
            throwTimeout();
        }
    }

    private boolean sameAddress(Event event) {
        return remoteAddress.getAddress().equals(event.source.getAddress());
    }

    private void dispatch(Event event) {
        try {
            // Exceptions from a handler are logged at FINER and dropped, so one bad event cannot
            // end the dispatcher's receive loop.
            event.process(this);
        } catch (Exception e) {
            logDispatchFailure(event);
        }
    }

    private void recordReceived(Chunk chunk, int count) {
        ++packetsReceived;
        bytesReceived += count;
        // E.g. after 250 accepted packets with no chunk finished, the listener has been called at
        // the 100th and the 200th.
        if (packetsReceived % PACKETS_PER_PROGRESS == 0 || chunk.isComplete()) {
            notifyListener();
        }
    }

    private void notifyListener() {
        listener.progress(this, bytesReceived);
    }

    private void handleChunk(RequestEvent event, Chunk chunk) {
        // A complete chunk gets progress; a partial one gets the list of parts already held.
        if (chunk.isComplete()) {
            sendProgress(chunk.getIndex(), event.count);
        } else {
            sendData(event, chunk);
        }
    }

    private void sendRequest(RequestEvent event) {
        boolean send;
        // Indexes below the window's start were already handed on, so they get progress without
        // any chunk.
        if (buffer.isDone(event.chunkIndex)) {
            sendProgress(event.chunkIndex, event.count);
            send = false;
        } else {
            // An index at or past next + size gets no reply: with next 10 and size 4, a request
            // for 15 is dropped, while 12 creates an empty chunk that answers with no parts.
            send = buffer.canCreate(event.chunkIndex);
        }

        if (send) {
            Chunk chunk = new Chunk(event.chunkIndex, event.total);
            buffer.add(chunk);
            sendData(event, chunk);
        }
    }

    private void sendProgress(int chunkIndex, int count) {
        send(new ProgressEvent(channelId, chunkIndex, count));
    }

    private void sendData(RequestEvent event, Chunk chunk) {
        // getParts gives start and length pairs of the bytes held, and the request's count is
        // echoed back.
        send(new DataOutEvent(channelId, chunk.getIndex(), event.count, chunk.getParts()));
    }

    private void loop() throws IOException {
        touch();

        // Heartbeats repeat every POLL_TIMEOUT until onReceive sets peerHeard, stop is called, or
        // the deadline from touch passes.
        while (!stopped && !peerHeard) {
            send(new Heartbeat(channelId));
            waitIdle();
        }
    }

    private void drain() throws IOException {
        // Goes on after a stop or failure until the queue is empty, so chunks already complete are
        // still written.
        while (!isStoppedOrFailed() || !queue.isEmpty()) {
            writeChunk(pollNext());
            // Refills the queue, since onData's own drainTo may have found it full.
            buffer.drainTo(queue);
        }
        out.flush();
    }

    private Chunk pollNext() {
        try {
            // Returns null on timeout or interrupt; writeChunk then checks the inactivity
            // deadline.
            return queue.poll(IDLE_TIMEOUT.amount, IDLE_TIMEOUT.unit);
        } catch (InterruptedException e) {
            // nop
        }
        return null;
    }

    private void writeChunk(Chunk chunk) throws IOException {
        if (chunk != null) {
            chunk.writeTo(out);
        } else {
            checkTimeout();
        }
    }

    private boolean isStoppedOrFailed() {
        return stopped || failure != null;
    }

    private void throwFailure() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    private void send(Event event) {
        try {
            // Addressed when sent, so the latest remoteAddress is used; errors are logged at FINER
            // and swallowed.
            event.destination = remoteAddress;
            dispatcher.submit(event);
        } catch (Exception e) {
            logError(e);
        }
    }

    private void touch() {
        lastActivity = Deadlines.deadline(timer.toMillis());
    }

    private void waitIdle() throws IOException {
        Deadlines.pause(POLL_TIMEOUT.toMillis());
        if (Deadlines.expired(lastActivity)) {
            throwTimeout();
        }
    }

    private void throwTimeout() throws InterruptedIOException {
        throw new InterruptedIOException(MESSAGES[5]);
    }

    private void logDispatchFailure(Event event) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, MESSAGES[3] + event);
        }
    }

    private void logError(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, MESSAGES[0], e);
        }
    }

    private void logWarning(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, MESSAGES[2], e);
        }
    }

    // Decodes an entry of the obfuscated message table
    private static String decode(String text) {
        // Each char is XORed with a key that cycles through five values by position, and the
        // result is interned.
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
