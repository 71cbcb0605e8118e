/*
 * Holds the host the client disconnected from; accept calls the listener's disconnected method.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when the client has closed its connection.
 */
public class DisconnectedEvent extends FtpEvent {

	private final String host;

	public DisconnectedEvent(Object source, String host) {
		super(source);
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void accept(FtpListener listener) {
		listener.disconnected(this);
	}
}
