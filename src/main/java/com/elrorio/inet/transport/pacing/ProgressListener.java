/*
 * StreamReceiver passes the running byte total and calls from the dispatcher's receive thread.
 */
package com.elrorio.inet.transport.pacing;

/**
 * Told how many bytes of a stream have arrived.
 */
public interface ProgressListener {

    void progress(PacedStream stream, long bytes);
}
