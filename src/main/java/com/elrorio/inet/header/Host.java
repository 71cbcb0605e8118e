/*
 * Pairs a mail host name with a port for MailMessage to connect to; both are fixed at
 * construction, and the one-argument constructor uses port 25.
 */
package com.elrorio.inet.header;

import java.io.Serializable;

/**
 * The mail host a message is sent to: its name and its SMTP port.
 */
public class Host implements Serializable
{
	private String name;
	private int port;
	/**
	 * Creates a host on the standard SMTP port 25.
	 * @param	name	the host name or address
	 */
	public Host(String name)
	{
		this(name, 25);
	}
	public Host(String name, int port)
	{
		this.name = name;
		this.port = port;
	}
	public String getName()
	{
		return name;
	}
	public int getPort()
	{
		return port;
	}
}
