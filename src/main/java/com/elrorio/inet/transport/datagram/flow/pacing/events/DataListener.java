/*
 * A single callback that receives each DataEvent of a stream.
 */
package com.elrorio.inet.transport.datagram.flow.pacing.events;

/**
 * Takes the data of a stream.
 */
public interface DataListener {

    void onData(DataEvent event);
}
