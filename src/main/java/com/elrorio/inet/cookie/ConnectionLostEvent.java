/*
 * Holds the host whose connection was found lost; accept calls the listener's connectionLost
 * method.
 */
package com.elrorio.inet.cookie;

/**
 * Sent when the client finds its connection lost.
 */
public class ConnectionLostEvent extends FtpEvent {

	private final String host;

	public ConnectionLostEvent(Object source, String host) {
		super(source);
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void accept(FtpListener listener) {
		listener.connectionLost(this);
	}
}
