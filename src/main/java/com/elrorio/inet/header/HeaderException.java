/*
 * Checked exception of the header package; it carries a message and, optionally, the cause it
 * wraps.
 */
package com.elrorio.inet.header;

/**
 * Thrown when a header or a MIME entity cannot be built, parsed or serialized.
 */
public class HeaderException extends Exception
{
	public HeaderException(String message)
	{
		super(message);
	}
	public HeaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
