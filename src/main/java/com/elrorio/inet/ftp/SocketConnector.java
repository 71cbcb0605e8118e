/*
 * Opens the socket for an FTP session through a SocketEndpoint, directly or via a proxy, and
 * retries once against a fallback host when the first host cannot be reached. connect wraps the
 * open in the session's prepare and finish calls. connectFirst decides whether prepare runs before
 * the socket is opened or after it is set up. When secure is set, the socket is wrapped by
 * Session.secureSocket before Session.configureSocket.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.url.SocketEndpoint;

import java.io.IOException;
import java.net.Socket;

/**
 * Implements default strategy for obtaining new socket. 
 * 
 */
class SocketConnector implements Connector{
	/**
	 * Session whose fallbackHost field is set once the fallback host is used.
	 */
	private Session settings;
	private SocketEndpoint client;
	private final boolean secure;
	/**
	 * Holds the fallback host, not the host first connected to.
	 */
	private String host;
	final Session context;
	
	private boolean connectFirst = false;

	private static final String[] STRINGS = { decode(""), decode("") };
	
	public SocketConnector(Session ctx, Session settings, String host, String fallbackHost, int port,
						 int timeout, boolean secure, boolean connectFirst) {
		this.context = ctx;
		this.settings = settings;
		this.client = new SocketEndpoint(host, port, timeout);
		this.secure = secure;
		this.host = fallbackHost;
		this.connectFirst = connectFirst;
	}

	public SocketConnector(Session ctx, Session settings, String host, String fallbackHost, int port, int timeout,
							 boolean secure, boolean connectFirst, String proxyHost, int proxyPort, String proxyUser, String proxyPassword,
							 String proxyType) {
		this.context = ctx;
		this.settings = settings;
		this.client = new SocketEndpoint(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
		this.secure = secure;
		this.host = fallbackHost;
		this.connectFirst = connectFirst;
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Any failure, including one from prepare, is rethrown as InetException, and finish runs in
	 * every case, even when the open failed before a connectFirst prepare could run.
	 */
	public Socket connect(String title) throws InetException {
		try {
			if (!connectFirst)
				this.context.prepare(title);
			Socket socket = openSocket();
			if (secure)
				socket = Session.secureSocket(this.context, socket, true);
			Session.configureSocket(this.context, socket);

			if (connectFirst)
				this.context.prepare(title);
			return socket;
		}catch (Exception e) {
			throw new InetException(e.getMessage(), e);
		} finally {
			this.context.finish();
		}
	}

	/**
	 * Credentials are read from the session before each attempt. If the endpoint already points at
	 * the fallback host, an IOException is thrown on as is, since nothing is left to try.
	 * Otherwise the switch is logged and recorded in settings, and a new endpoint is built with
	 * the same port, timeout, proxy host, port and type. The client field keeps that new endpoint,
	 * so later calls start from the fallback host.
	 */
	private Socket openSocket() throws InetException {
		try {
    		client.setUsername(Session.getUsername(this.context));
    		client.setPassword(Session.getPassword(this.context));
			return client.createSocket();
		}catch (IOException ioe) {
			if (client.getHost().equals(host)) {
				throw new InetException(STRINGS[1] + client.getHost(), ioe);
			}
			Session.getLogger(this.context).log(STRINGS[1] + client.getHost() + STRINGS[0] + host);
			settings.fallbackHost = host;
			// Retry with the fallback host
			try {
				client = new SocketEndpoint(host, client.getPort(), client.getTimeout(), client.getProxyHost(), client.getProxyPort(),
						client.getUsername(), client.getPassword(), client.getProxyType());
				client.setUsername(Session.getUsername(this.context));
	    		client.setPassword(Session.getPassword(this.context));
				return client.createSocket();
			}catch (Exception e) {
				throw new InetException(e.getMessage(), e);
			}
		}

	}
	
	/**
	 * Holds nothing to free; the returned socket is left to the caller.
	 */
	public void release() {
	}

	public void setConnectFirst(boolean connectFirst) {
		this.connectFirst = connectFirst;
	}
	
	public boolean isConnectFirst() {
		return connectFirst;
	}
}
