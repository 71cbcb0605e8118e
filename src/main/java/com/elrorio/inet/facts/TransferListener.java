package com.elrorio.inet.facts;

import java.util.EventListener;

/**
 * Listens to the requests of a {@link ProtocolClient}.
 */
public interface TransferListener extends EventListener {

    /**
     * The client connected for the URL named in the event.
     */
    void onStatus(StatusEvent event);

    /**
     * Bytes were sent or received.
     */
    void onProgress(ProgressEvent event);

    /**
     * The client closed the connection for the URL named in the event.
     */
    void onMessage(MessageEvent event);
}
