/*
 * A failure event for a server-to-server copy. It extends the end event, so it also carries the
 * source, destination and file, plus the exception that ended the copy.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when a copy between two servers has failed; the source is the client of
 * the server read from.
 */
public class TransferErrorEvent extends TransferEndEvent {

	private final Exception error;

	public TransferErrorEvent(Object source, Object destination, String file, Exception error) {
		super(source, destination, file);
		this.error = error;
	}

	public Exception getError() {
		return error;
	}
}
