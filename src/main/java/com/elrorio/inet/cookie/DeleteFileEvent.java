/*
 * Holds the deleted file's path and the working directory it was given in, both stored exactly as
 * passed; accept calls the listener's fileDeleted.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when a remote file has been deleted.
 */
public class DeleteFileEvent extends FtpEvent {

	private final String path;
	private final String workingDirectory;

	public DeleteFileEvent(Object source, String path, String workingDirectory) {
		super(source);
		this.path = path;
		this.workingDirectory = workingDirectory;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns the remote working directory the path was given in.
	 */
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void accept(FtpListener listener) {
		listener.fileDeleted(this);
	}
}
