package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * <code>TransferEvent.java</code>--This class extends the EventObject class.
 * 
 * This is an extended version of the java.util.EventObject which is the parent
 * of all events in Java.
 * 
 * 
 * @see EventObject
 */

public class TransferEvent extends EventObject {

	/**
	 * Constructs a prototypical TransferEvent.
	 * 
	 * @param source
	 *            the object on which the Event initially occurred.
	 * 
	 * @exception IllegalArgumentException
	 *                if source is null.
	 */

	public TransferEvent(Object source) {
		super(source);
	}
}
