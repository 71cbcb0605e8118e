/*
 * Holds one name=value parameter. parse splits the text at the first '=', getValue strips the
 * quotes, and toString adds quotes back when the value needs them.
 */
package com.elrorio.inet.header;

import com.elrorio.util.ByteString;

import java.io.Serializable;

/**
 * One parameter of a header line, such as <code>charset=utf-8</code>.
 * @see	ParameterizedHeader
 */
public class HeaderParam implements Serializable
{
	String name;
	/**
	 * Kept as parsed, quotes included, so toString can write a quoted value back unchanged.
	 */
	String value;
	/**
	 * Creates an empty parameter, to be filled by {@link #parse}.
	 */
	public HeaderParam()
	{
	}
	public HeaderParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	/**
	 * Parses <code>name=value</code>; the value may be quoted.
	 * @param	text	the parameter's bytes, without the separating ';'
	 * @exception	HeaderException	if there is no '='
	 */
	public void parse(ByteString text) throws HeaderException
	{
		String s = text.toString();
		// Only the first '=' splits, so a=b=c gives name a and value b=c.
		int eq = s.indexOf('=');
		if (eq == -1)
		{
			throw new HeaderException("Parameter without '=': " + s.trim());
		}
		name = s.substring(0, eq).trim();
		value = s.substring(eq + 1).trim();
	}
	/**
	 * Returns the value without its quotes.
	 */
	public String getValue()
	{
		return MimeEntity.stripChar(value, '"');
	}
	/**
	 * Returns <code>name=value</code>, quoting a value that holds spaces or special characters.
	 */
	public String toString()
	{
		String v = value;
		// A value that already starts with a quote is written as it is. Any other value is quoted
		// if one character is a control, a space or a special; for example, text/plain becomes
		// "text/plain" while utf-8 stays bare.
		if (!v.startsWith("\""))
		{
			for (int i = 0; i < v.length(); i++)
			{
				if (v.charAt(i) <= ' ' || "()<>@,;:\\\"/[]?=".indexOf(v.charAt(i)) != -1)
				{
					v = '"' + v + '"';
					break;
				}
			}
		}
		return name + '=' + v;
	}
}
