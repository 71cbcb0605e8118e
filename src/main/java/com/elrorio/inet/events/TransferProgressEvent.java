/*
 * An immutable event telling how far the transfer of one file to or from a bucket has got.
 * S3Download and S3Upload always pass part number 1.
 */
package com.elrorio.inet.events;

/**
 * <code>TransferProgressEvent.java</code>--Tells how many bytes of a file
 * were transferred to or from an S3 bucket so far.
 */
public class TransferProgressEvent extends TransferEvent {

	/**
	 * A running total for the file, not the bytes added since the last event.
	 */
	private final long transferred;
	/**
	 * An upload passes the file's length. A download's listener starts at 0 and gets the object's
	 * content length after the object is fetched.
	 */
	private final long totalBytes;
	private final String key;
	private final String bucket;
	private final String path;
	/**
	 * Counted from 1 in the code shown here, which always passes 1.
	 */
	private final int partNumber;

	/**
	 * @param transfer the Transfer object
	 * @param transferred the number of bytes transferred so far
	 * @param totalBytes the number of bytes to transfer
	 * @param key the file key
	 * @param bucket the name of the bucket
	 * @param path the path of the local file
	 * @param partNumber the part of the file being transferred
	 */
	public TransferProgressEvent(Transfer transfer, long transferred, long totalBytes,
			String key, String bucket, String path, int partNumber) {
		super(transfer);
		this.transferred = transferred;
		this.totalBytes = totalBytes;
		this.key = key;
		this.bucket = bucket;
		this.path = path;
		this.partNumber = partNumber;
	}

	public long getTransferred() {
		return transferred;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getKey() {
		return key;
	}

	public String getBucket() {
		return bucket;
	}

	public String getPath() {
		return path;
	}

	public int getPartNumber() {
		return partNumber;
	}
}
