/*
 * A checked exception with message, message-and-cause and cause-only forms. The readers here wrap
 * an IOException with the message-and-cause form, keeping its message.
 */
package com.elrorio.inet.cookie;

/**
 * Signals a failed FTP operation: a refused command, a lost connection or
 * a failed transfer.
 */
public class InetException extends Exception {

	public InetException(String message) {
		super(message);
	}

	public InetException(String message, Throwable cause) {
		super(message, cause);
	}

	public InetException(Throwable cause) {
		super(cause);
	}
}
