/*
 * Forwards the byte counts of the SDK's general progress events to a TransferProgressListener,
 * wrapping each count in the older event type that the listener takes.
 */
package com.elrorio.inet.events.s3;

import com.amazonaws.event.DeliveryMode;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.elrorio.inet.events.TransferProgressListener;

/**
 * <code>SdkProgressRelay.java</code>--Hands the byte counts of the SDK's
 * progress events to a {@link TransferProgressListener}, on the thread of the
 * transfer. The SDK's own adapter for the old listener type (what
 * <code>setProgressListener</code> installs) gives every event a type whose
 * byte count reads 0.
 */
class SdkProgressRelay implements ProgressListener, DeliveryMode {

	private final TransferProgressListener listener;

	SdkProgressRelay(TransferProgressListener listener) {
		this.listener = listener;
	}

	public void progressChanged(ProgressEvent event) {
		final long bytes = event.getBytesTransferred();
		// Events carrying zero bytes are dropped, so the listener sees only real byte counts.
		if (bytes != 0) {
			// An anonymous subclass overrides the count, so the listener reads exactly the bytes
			// this event reported.
			listener.progressChanged(new com.amazonaws.services.s3.model.ProgressEvent(bytes) {
				@Override
				public long getBytesTransferred() {
					return bytes;
				}
			});
		}
	}

	/**
	 * Returning true lets the SDK call this listener synchronously, on the thread doing the
	 * transfer.
	 */
	public boolean isSyncCallSafe() {
		return true;
	}
}
