/*
 * Static helpers for MIME encoded-words. encode leaves printable ASCII alone; any other text
 * becomes base64 words, each taking as many characters as still fit the line. decode finds B and Q
 * words with a regular expression and splices their text in.
 */
package com.elrorio.inet.header;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes header text that is not plain ASCII into MIME encoded-words
 * (<code>=?charset?B?...?=</code>) and decodes them back.
 * @see	ParameterizedHeader
 */
class MimeEncoder
{
	/**
	 * The widest line an encoded word may fill, counting the column it starts at.
	 */
	static final int LINE = 75;
	private static final Pattern WORD = Pattern.compile("=\\?([^?\\s]+)\\?([BbQq])\\?([^?\\s]*)\\?=");

	private MimeEncoder()
	{
	}
	/**
	 * Returns plain ASCII text unchanged; other text becomes encoded-words of the given charset,
	 * separated by spaces so that each fits a folded header line.
	 * @param	text	the text to encode
	 * @param	charset	the charset of the encoded bytes
	 * @param	offset	the column where the text begins on the first line
	 * @exception	UnsupportedEncodingException	if the charset is not supported
	 */
	static String encode(String text, String charset, int offset) throws UnsupportedEncodingException
	{
		boolean plain = true;
		for (int i = 0; i < text.length() && plain; i++)
		{
			char c = text.charAt(i);
			// Only tab and printable ASCII below DEL count as plain; one other character makes the
			// whole text encoded.
			plain = c < 127 && (c >= ' ' || c == '\t');
		}
		if (plain)
		{
			return text;
		}
		String prefix = "=?" + charset + "?B?";
		StringBuffer out = new StringBuffer();
		// The first word gets what is left after offset; later words start a folded line, where
		// LINE - 1 leaves a column for the space before them.
		int room = LINE - offset;
		int start = 0;
		while (start < text.length())
		{
			int end = start + 1;
			// A surrogate pair is never split, so each word holds whole characters.
			while (end < text.length() && Character.isLowSurrogate(text.charAt(end)))
			{
				end++;
			}
			// take characters while the encoded word still fits the room left on the line
			while (end < text.length())
			{
				int next = end + 1;
				while (next < text.length() && Character.isLowSurrogate(text.charAt(next)))
				{
					next++;
				}
				// Base64 length of the bytes so far, 4 for every started group of 3; for example,
				// 5 bytes give (5+2)/3*4 = 8.
				int size = (text.substring(start, next).getBytes(charset).length + 2) / 3 * 4;
				// The 2 counts the closing ?=. The first character is taken before this check, so
				// every word holds at least one and the loop always advances.
				if (prefix.length() + size + 2 > room)
				{
					break;
				}
				end = next;
			}
			if (out.length() > 0)
			{
				out.append(' ');
			}
			out.append(prefix);
			out.append(Base64.getEncoder().encodeToString(text.substring(start, end).getBytes(charset)));
			out.append("?=");
			start = end;
			room = LINE - 1;
		}
		return out.toString();
	}
	/**
	 * Replaces the encoded-words in a header value by the text they encode.
	 * White space between two encoded-words is dropped; a word of an unknown charset is kept as it is.
	 */
	static String decode(String text)
	{
		StringBuffer out = new StringBuffer();
		Matcher m = WORD.matcher(text);
		int last = 0;
		boolean afterWord = false;
		while (m.find())
		{
			String between = text.substring(last, m.start());
			// White space between two decoded words is dropped; text after a kept word, or any
			// text that is not blank, is copied.
			if (!afterWord || between.trim().length() > 0)
			{
				out.append(between);
			}
			try
			{
				byte[] bytes = m.group(2).equalsIgnoreCase("B") ? Base64.getDecoder().decode(m.group(3)) : decodeQ(m.group(3));
				out.append(new String(bytes, m.group(1)));
				afterWord = true;
			}
			catch (Exception e)
			{
				// A bad charset or payload keeps the word as written and resets afterWord, so the
				// space after it stays.
				out.append(m.group());
				afterWord = false;
			}
			last = m.end();
		}
		out.append(text.substring(last));
		return out.toString();
	}
	private static byte[] decodeQ(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '_')
			{
				out.write(' ');
			}
			else if (c == '=')
			{
				// =XX gives the byte of its two hex digits; a short or non-hex escape throws, and
				// decode then keeps the whole word as written.
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
			{
				out.write(c);
			}
		}
		return out.toByteArray();
	}
}
