/*
 * An event telling that a local file was uploaded. It carries both file names, the remote working
 * directory, and the byte count and duration of the transfer.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when a file has been uploaded.
 */
public class UploadEvent extends FtpEvent {

	private final String remoteFile;
	private final String workingDirectory;
	private final String localFile;
	private final long bytes;
	/**
	 * Together with bytes, this gives the rate. For example, 1048576 bytes in 2000 ms is 512 KiB
	 * per second. Callers must guard against a value of zero.
	 */
	private final long millis;

	public UploadEvent(Object source, String remoteFile, String workingDirectory, String localFile,
			long bytes, long millis) {
		super(source);
		this.remoteFile = remoteFile;
		this.workingDirectory = workingDirectory;
		this.localFile = localFile;
		this.bytes = bytes;
		this.millis = millis;
	}

	public String getRemoteFile() {
		return remoteFile;
	}

	/**
	 * Returns the remote working directory the remote name was given in.
	 */
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public String getLocalFile() {
		return localFile;
	}

	/**
	 * Returns the number of bytes moved.
	 */
	public long getBytes() {
		return bytes;
	}

	/**
	 * Returns the time the transfer took, in milliseconds.
	 */
	public long getMillis() {
		return millis;
	}

	/**
	 * Double dispatch: the event chooses the listener method, here uploaded.
	 */
	public void accept(FtpListener listener) {
		listener.uploaded(this);
	}
}
