package com.elrorio.inet.events;

import java.util.EventListener;

/**
 * <code>TransferListener.java</code>--This is the interface of the listeners
 * of a {@link Transfer}.
 */
public interface TransferListener extends EventListener {

	/**
	 * Called when more bytes of a file were transferred
	 * 
	 * @param event the progress
	 */
	void transferProgress(TransferProgressEvent event);

	/**
	 * Called when the status of a transfer changed
	 * 
	 * @param event the status
	 */
	void transferStatus(TransferStatusEvent event);

	/**
	 * Called when a transfer failed
	 * 
	 * @param event the failure
	 */
	void transferFailed(TransferFailedEvent event);
}
