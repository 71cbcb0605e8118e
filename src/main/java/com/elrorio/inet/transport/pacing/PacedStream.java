/*
 * StreamReceiver implements it: run blocks until the stream ends, and stop sets a flag that its
 * loops check.
 */
package com.elrorio.inet.transport.pacing;

import java.io.IOException;

/**
 * One stream of a paced datagram flow.
 */
public interface PacedStream {

    int getChannelId();

    void run(ProgressListener listener) throws IOException;

    void stop();

    long getBytesReceived();
}
