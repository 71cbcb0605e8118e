/*
 * Multiplexes many streams over one DatagramSocket. submit serializes an event and sends it to its
 * destination. A daemon thread started by the constructor receives datagrams, parses them, stamps
 * the sender address as the event's source and calls the listener registered for that stream.
 * Listeners therefore run on that single thread, one datagram at a time, while the concurrent map
 * lets streams register and unregister from other threads.
 */
package com.elrorio.inet.transport.pacing;

import com.elrorio.inet.transport.datagram.flow.pacing.events.Event;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Listener;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends events as datagrams on a socket, and hands each datagram that arrives, as an event, to the listener
 * registered for its stream. Datagrams of no registered stream, or that are no event, are dropped.
 */
public class Dispatcher implements Closeable {

    private static final int MAX_DATAGRAM = 65536;

    private final DatagramSocket socket;
    private final Map<Integer, Listener> listeners = new ConcurrentHashMap<Integer, Listener>();

    /**
     * Starts receiving on the socket, on a daemon thread, until {@link #close()}.
     */
    public Dispatcher(DatagramSocket socket) {
        this.socket = socket;
        Thread thread = new Thread(this::receive, "dispatcher " + socket.getLocalSocketAddress());
        // A daemon thread does not keep the JVM alive, and the loop runs until close.
        thread.setDaemon(true);
        thread.start();
    }

    public void register(int channelId, Listener listener) {
        listeners.put(channelId, listener);
    }

    public void unregister(int channelId) {
        listeners.remove(channelId);
    }

    public void submit(Event event) throws IOException {
        byte[] data = event.toBytes();
        socket.send(new DatagramPacket(data, data.length, event.destination));
    }

    public void close() {
        socket.close();
    }

    private void receive() {
        // One buffer is reused for every datagram; it holds any of them, since UDP lengths fit in
        // 16 bits.
        byte[] data = new byte[MAX_DATAGRAM];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            Event event;
            try {
                socket.receive(packet);
                event = Event.fromBytes(data, packet.getLength());
            } catch (IOException e) {
                // A receive failure, including the one a closed socket throws, or a datagram that
                // does not parse, goes back to the loop test, which ends once the socket is
                // closed.
                continue;
            }
            // The source comes from the packet, so listeners can filter and reply by sender.
            event.source = (InetSocketAddress) packet.getSocketAddress();
            Listener listener = listeners.get(event.stream);
            if (listener != null) {
                listener.onReceive(event);
            }
        }
    }
}
