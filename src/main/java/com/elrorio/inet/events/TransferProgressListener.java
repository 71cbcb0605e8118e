package com.elrorio.inet.events;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

/**
 * <code>TransferProgressListener.java</code>--This is the class that traps
 * file transfer events.
 *
 *
 */
public class TransferProgressListener implements ProgressListener {

	/** The Transfer object */
	private Transfer transfer = null;
	/** The number of total bytes to transfer */
	private long totalBytes;
	/** A key (file key) indicating the file being transferred */
	private String key;
	/** The name of the bucket to or from which the file is being transferred */
	private String bucket;
	/** The path to the file being transferred*/
	private String path;
	/** The part number indicating which part of file is being transferred */
	private int partNumber;
	/** The number of bytes transferred so far */
	private long transferred;
	
	/**
	 * Builds a TransferProgressListener with the specified parameters as values
	 * 
	 * @param transfer
	 *            The Transfer object
	 * @param totalBytes
	 *            The number of total bytes to transfer
	 * @param key
	 *            The file key that indicates the file being transferred
	 * @param bucket
	 *            The name of the bucket to or from which the file is being
	 *            transferred
	 * @param path
	 *            The path to the file being transferred
	 * @param partNumber
	 *            The part number indicating which part of file is being
	 *            transferred
	 */
	public TransferProgressListener(Transfer transfer, long totalBytes,
			String key, String bucket, String path, int partNumber) {
		this.transfer = transfer;
		this.totalBytes = totalBytes;
		this.key = key;
		this.bucket = bucket;
		this.path = path;
		this.partNumber = partNumber;
		transferred = 0;
	}

	/**
	 * Returns the Transfer object
	 * 
	 * @return The Transfer object
	 */
	public Transfer getTransfer() {
		return transfer;
	}

	/**
	 * Sets the specified parameter value to the Transfer object
	 * 
	 * @param transfer The specified parameter
	 */
	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}

	/**
	 * Returns the number of total bytes to be transferred
	 * 
	 * @return The number of total bytes to be transferred
	 */
	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Sets the specified parameter value to the number of total bytes to be
	 * transferred
	 * 
	 * @param totalBytes The specified parameter 
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * Sets the specified parameter value to the file key
	 * 
	 * @param key The specified parameter 
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the file key
	 * 
	 * @return The file key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the specified parameter value to the name of the Bucket
	 * 
	 * @param bucket The specified parameter
	 */
	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	/**
	 * Returns the name of the Bucket 
	 * 
	 * @return The name of the Bucket 
	 */
	public String getBucket() {
		return bucket;
	}

	/**
	 * Sets the specified parameter value to the path of the file
	 * 
	 * @param path The specified parameter 
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the path of the file
	 * 
	 * @return The path of the file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the specified parameter value to the part number
	 * 
	 * @param partNumber The specified parameter 
	 */
	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	/**
	 * Returns the part number
	 * 
	 * @return The part number
	 */
	public int getPartNumber() {
		return partNumber;
	}

	/* (non-Javadoc)
	 * @see com.amazonaws.services.s3.model.ProgressListener#progressChanged(com.amazonaws.services.s3.model.ProgressEvent)
	 */
	public void progressChanged(ProgressEvent changeEvent) {
		transferred += changeEvent.getBytesTransfered();
		fireProgress(transferred);
	}

	/**
	 * Triggers the progress of the file to and from amazon S3 buckets
	 * 
	 * @param transferred The number of bytes transferred
	 */
	public void fireProgress(long transferred) {
		Object[] listeners = getTransfer().getEventListeners().getListenerList();
		// The list holds pairs of listener class and listener; notify
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1])
						.transferProgress(new TransferProgressEvent(getTransfer(),
								transferred, getTotalBytes(), getKey(),
								getBucket(), getPath(), getPartNumber()));
			}
		}
	}
	
	/**
	 * Handles the triggering events in the transfer session
	 * 
	 * @param event the triggering event
	 */
	public void fireStatusEvent(TransferStatusEvent event) {
		Object[] listeners = getTransfer().getEventListeners().getListenerList();
		// The list holds pairs of listener class and listener; notify
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1]).transferStatus(event);
			}
		}
	}
	
	/**
	 * Handles the triggering events in the transfer session
	 * 
	 * @param event the triggering event
	 */
	public void fireFailedEvent(TransferFailedEvent event){
		Object[] listeners = getTransfer().getEventListeners().getListenerList();
		// The list holds pairs of listener class and listener; notify
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1]).transferFailed(event);
			}
		}
	}
}
