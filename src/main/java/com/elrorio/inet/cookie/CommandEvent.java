/*
 * Carries the raw command text about to be sent; accept hands it to the listener's commandSent.
 */
package com.elrorio.inet.cookie;

/**
 * Sent before a raw command goes to the server.
 */
public class CommandEvent extends FtpEvent {

	private final String command;

	public CommandEvent(Object source, String command) {
		super(source);
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void accept(FtpListener listener) {
		listener.commandSent(this);
	}
}
