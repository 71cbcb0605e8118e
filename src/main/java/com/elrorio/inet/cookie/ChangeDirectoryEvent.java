/*
 * Carries the new remote working directory. accept routes it to the listener's directoryChanged,
 * so a dispatcher needs no type test.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when the remote working directory has changed.
 */
public class ChangeDirectoryEvent extends FtpEvent {

	private final String directory;

	public ChangeDirectoryEvent(Object source, String directory) {
		super(source);
		this.directory = directory;
	}

	/**
	 * Returns the new working directory.
	 */
	public String getDirectory() {
		return directory;
	}

	public void accept(FtpListener listener) {
		listener.directoryChanged(this);
	}
}
