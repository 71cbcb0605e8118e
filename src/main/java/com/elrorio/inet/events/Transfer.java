/*
 * Holds the listener list that the events of S3 transfers are sent to, and moves an object to a
 * new key. A list can be swapped for the one belonging to a session, so events then go to that
 * session's listeners. Renaming is done as a copy followed by a delete.
 */
package com.elrorio.inet.events;

import javax.swing.event.EventListenerList;

import com.elrorio.filetransfer.TransferSession;
import com.elrorio.inet.events.s3.S3Bucket;

/**
 * <code>Transfer.java</code>--The transfers of one S3 session: holds the
 * listeners their events go to.
 *
 * @see TransferProgressListener
 */
public class Transfer {

	/** The listeners, as pairs of listener class and listener */
	private EventListenerList eventListeners = new EventListenerList();

	/**
	 * Returns the listeners of this transfer
	 * 
	 * @return The listeners of this transfer
	 */
	public EventListenerList getEventListeners() {
		// Returns the live list, so listeners added through it take effect at once.
		return eventListeners;
	}

	/**
	 * Sends the events of this transfer to the listeners of the given
	 * session from now on.
	 * 
	 * @param session the session whose listeners get the events
	 */
	public void attach(TransferSession session) {
		// This replaces the list instead of merging into it. Listeners added before attach stop
		// getting events, and from now on this list is shared with the session.
		eventListeners = TransferSession.transferOf(session).getEventListeners();
	}

	/**
	 * Gives an object its final key: copies it to the new key and deletes
	 * the old one.
	 * 
	 * @param client the bucket the object is in
	 * @param key the key the object was stored under
	 * @param newKey the key the object gets
	 */
	public void renameObject(S3Bucket client, String key, String newKey) {
		// The copy comes first, so the object exists under at least one key throughout. If the
		// copy throws, the delete is not reached and the old key stays. Both keys are in the same
		// bucket.
		client.getS3().copyObject(client.getName(), key, client.getName(), newKey);
		client.getS3().deleteObject(client.getName(), key);
	}
}
