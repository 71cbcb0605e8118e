/*
 * An event telling that a transfer failed; it carries only its source.
 */
package com.elrorio.inet.events;

/**
 * <code>TransferFailedEvent.java</code>--Tells that a transfer failed.
 */
public class TransferFailedEvent extends TransferEvent {

	public TransferFailedEvent(Object source) {
		super(source);
	}
}
