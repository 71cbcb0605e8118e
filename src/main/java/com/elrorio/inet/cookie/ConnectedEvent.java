/*
 * Holds the host the client connected to; accept calls the listener's connected method.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when the client has opened its connection.
 */
public class ConnectedEvent extends FtpEvent {

	private final String host;

	public ConnectedEvent(Object source, String host) {
		super(source);
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void accept(FtpListener listener) {
		listener.connected(this);
	}
}
