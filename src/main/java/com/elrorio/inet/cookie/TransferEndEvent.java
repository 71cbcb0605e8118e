/*
 * An event sent when a copy of a file between two servers has finished. The source is the reading
 * side's client and the destination is the writing side's client.
 */
package com.elrorio.inet.cookie;

import java.util.EventObject;

/**
 * Sent when a copy between two servers has finished; the source is the client of the server read from.
 */
public class TransferEndEvent extends EventObject {

	/**
	 * Typed as Object, like the event source, so it carries whatever client object the sender
	 * passes.
	 */
	private final Object destination;
	private final String file;

	public TransferEndEvent(Object source, Object destination, String file) {
		super(source);
		this.destination = destination;
		this.file = file;
	}

	/**
	 * Returns the client of the server the file is copied to.
	 */
	public Object getDestination() {
		return destination;
	}

	public String getFile() {
		return file;
	}
}
