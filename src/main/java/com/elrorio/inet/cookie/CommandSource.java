package com.elrorio.inet.cookie;

/**
 * Sends commands on an FTP control connection for the readers that ask the
 * server for facts.
 */
public interface CommandSource {

	/**
	 * Sends a command and returns the whole text of the reply, all its lines.
	 *
	 * @throws InetException if the command cannot be sent or the server refuses it.
	 */
	String sendCommand(String command) throws InetException;
}
