/*
 * Each subclass implements accept by calling its own listener method, so one call dispatches any
 * event without instanceof tests.
 */
package com.elrorio.inet.cookie;

import java.util.EventObject;

/**
 * Base of the events an FTP client sends to its {@link FtpListener}s.
 */
public abstract class FtpEvent extends EventObject {

	protected FtpEvent(Object source) {
		super(source);
	}

	/**
	 * Hands this event to the listener method made for it.
	 */
	public abstract void accept(FtpListener listener);
}
