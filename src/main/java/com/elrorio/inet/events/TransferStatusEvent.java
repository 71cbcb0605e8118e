/*
 * An event telling that the status of a transfer changed; it carries only its source.
 */
package com.elrorio.inet.events;

/**
 * <code>TransferStatusEvent.java</code>--Tells that the status of a transfer
 * changed.
 */
public class TransferStatusEvent extends TransferEvent {

	public TransferStatusEvent(Object source) {
		super(source);
	}
}
