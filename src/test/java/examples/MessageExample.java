/*
 * Round-trips messages through MessageSerializer. Two messages are written back to back into one
 * byte buffer, then read from one stream in the same order, each cast to the type that was
 * written. The last step shows that writing a TextMessage fails with an IOException, which is
 * caught and printed.
 */
package examples;

import com.elrorio.inet.codec.MessageSerializer;
import com.elrorio.inet.remote.protocol.message.ByteArrayMessage;
import com.elrorio.inet.remote.protocol.message.IntPairMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.TextMessage;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Writes two remote-protocol messages to a stream and reads them back.
 */
public class MessageExample {

    public static void main(String[] args) throws IOException {
        TestLicense.grant();
        MessageSerializer serializer = MessageSerializer.createDefault();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.writeTo(new IntPairMessage(3, 4), out);
        serializer.writeTo(new ByteArrayMessage(new byte[] {1, 2, 3}), out);
        // The raw bytes are printed so the framing of both messages can be seen.
        System.out.println("wrote " + out.size() + " bytes: " + Arrays.toString(out.toByteArray()));

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // Each readFrom must consume exactly one message, because the second read continues on the
        // same stream. The casts must follow the order of the writes, or a ClassCastException
        // follows.
        IntPairMessage pair = (IntPairMessage) serializer.readFrom(in);
        System.out.println("read IntPairMessage " + pair.first + ", " + pair.second);
        ByteArrayMessage bytes = (ByteArrayMessage) serializer.readFrom(in);
        System.out.println("read ByteArrayMessage " + Arrays.toString(bytes.data));

        try {
            Message text = new TextMessage("hello");
            // Written to a throwaway buffer: only the exception matters here.
            serializer.writeTo(text, new ByteArrayOutputStream());
        } catch (IOException e) {
            System.out.println("a TextMessage stops at the codecs' emptied charset constant: " + e);
        }
    }
}
