package examples;

import com.elrorio.inet.transport.datagram.flow.pacing.events.DataEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.DrainEvent;
import com.elrorio.inet.transport.datagram.flow.pacing.events.Event;
import com.elrorio.inet.transport.datagram.flow.pacing.events.IdleEvent;
import com.elrorio.inet.transport.pacing.Dispatcher;
import com.elrorio.inet.transport.pacing.StreamReceiver;
import com.elrorio.util.TestLicense;
import com.elrorio.util.TimeSpan;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives a stream sent over UDP on 127.0.0.1: a sender thread sends the chunks of a text last one first; the
 * receiver writes them in order. The receiver waits for the sender's first packet (heartbeats every 5 s) and
 * ends up to 10 s after the sender says it is done.
 */
public class UdpStreamExample {

    public static void main(String[] args) throws Exception {
        TestLicense.grant();
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // Port 0 gives a free port. Each side reads back its bound address so the other side can
        // address it.
        DatagramSocket receiverSocket = new DatagramSocket(0, localhost);
        InetSocketAddress receiverAddress = (InetSocketAddress) receiverSocket.getLocalSocketAddress();
        Dispatcher receiverSide = new Dispatcher(receiverSocket);
        DatagramSocket senderSocket = new DatagramSocket(0, localhost);
        InetSocketAddress senderAddress = (InetSocketAddress) senderSocket.getLocalSocketAddress();
        Dispatcher senderSide = new Dispatcher(senderSocket);
        BlockingQueue<Event> answers = new LinkedBlockingQueue<Event>();
        // Every event for stream 1 that reaches the sender's socket lands in answers; add on an
        // unbounded LinkedBlockingQueue never blocks.
        senderSide.register(1, answers::add);

        String[] chunks = {"A paced ", "stream over ", "UDP, in order."};
        Thread sender = new Thread(() -> {
            try {
                // poll returns null after 10 s with nothing received, and the sender goes on
                // sending either way.
                System.out.println("sender got " + answers.poll(10, TimeUnit.SECONDS));
                // Chunk i is sent with i as the second DataEvent argument, in the order 2, 1, 0,
                // so the receiver has to put them back by that number.
                for (int i = chunks.length - 1; i >= 0; i--) {
                    // In US-ASCII each character is one byte, so "A paced " is 8 bytes.
                    byte[] data = chunks[i].getBytes("US-ASCII");
                    send(senderSide, new DataEvent(1, i, 0, data, data.length), receiverAddress);
                }
                // Up to 30 rounds, each an IdleEvent followed by a wait of up to 1 s. Without a
                // DrainEvent the sender gives up after about 30 s, and any other answer it polls
                // is discarded.
                for (int tries = 0; tries < 30; tries++) {
                    send(senderSide, new IdleEvent(1), receiverAddress);
                    if (answers.poll(1, TimeUnit.SECONDS) instanceof DrainEvent) {
                        System.out.println("sender got the DrainEvent");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sender.start();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stream id 1 matches the id the sender registers and puts on every event it sends.
        StreamReceiver receiver = new StreamReceiver(1, out, senderAddress, receiverSide, 16, 16, TimeSpan.of(30), false);
        // run blocks on this thread and calls the callback with a byte count as data is written.
        receiver.run((stream, bytes) -> System.out.println("received " + bytes + " bytes"));
        // Decoded with the same charset the chunks were encoded with.
        System.out.println("stream: " + out.toString("US-ASCII"));
        receiverSide.close();
        senderSide.close();
    }

    private static void send(Dispatcher from, Event event, InetSocketAddress to) throws Exception {
        // The destination is set on the event itself before submit; send() changes the event it is
        // given.
        event.destination = to;
        from.submit(event);
    }
}
