/*
 * An event telling that a remote file was renamed. It carries the old and new names and the remote
 * working directory they were given in.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when a remote file has been renamed.
 */
public class RenameEvent extends FtpEvent {

	private final String from;
	private final String to;
	private final String workingDirectory;

	public RenameEvent(Object source, String from, String to, String workingDirectory) {
		super(source);
		this.from = from;
		this.to = to;
		this.workingDirectory = workingDirectory;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Returns the remote working directory the names were given in.
	 */
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	/**
	 * Double dispatch: the event chooses which listener method is called, here renamed.
	 */
	public void accept(FtpListener listener) {
		listener.renamed(this);
	}
}
