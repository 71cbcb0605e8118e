/*
 * Holds one MIME entity, meaning an ordered header list, a body and nested child entities, and
 * converts it between raw bytes and object form. The byte-array constructor splits the input into
 * header and body bytes. parseHeaders turns the header bytes into ParameterizedHeader objects, and
 * parseParts either keeps the body as encodedContent or cuts it at the boundary parameter into
 * child entities, each parsed by the same constructor. Setters store decoded bytes in content,
 * clear encodedContent and raise dirty. serialize hands back originalData while nothing in the
 * tree is dirty; otherwise it rebuilds headers, encoded body and boundary-delimited parts. Every
 * lookup string comes from the constants table, and most methods branch on the static
 * instanceCount.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.url.Encoder;
import com.elrorio.inet.url.EncoderFactory;
import com.elrorio.inet.url.RawEncoder;
import com.elrorio.util.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Encapsulates MIME concepts such as header, content-type, and boundaries.
 * @see	Header
 */
public class MimeEntity implements Header, Serializable
{
	/**
	 * Decoded body bytes set through setBytes, setText, setFile or loadFile; getBytes returns this
	 * only while encodedContent is null.
	 */
	protected byte[] content = null;
	/**
	 * Body bytes as read by the parser, still in their transfer encoding; every setter nulls it so
	 * that getBytes and serialize fall back to content.
	 */
	protected byte[] encodedContent = null;
	/**
	 * Exact input given to the byte-array constructor; serialize returns this same array,
	 * unrebuilt, while the entity and all its parts are clean.
	 */
	protected byte[] originalData = null;
	/**
	 * Updated by setContentType, by addHeader for a header named constants[20], and by addPart
	 * when it creates a boundary; replacing a header through setHeader's in-place path leaves it
	 * unchanged.
	 */
	protected String contentType = null;
	protected String comment = null;
	/**
	 * Headers in insertion order; the same name may appear more than once.
	 */
	protected Vector headers = new Vector();
	/**
	 * Child MimeEntity objects, serialized in this order between boundary lines.
	 */
	protected Vector parts = new Vector();
	/**
	 * Maps a lower-cased header name to the last header added or set under that name, so with
	 * duplicates getHeader sees the newest one.
	 */
	protected Hashtable headerIndex = new Hashtable();
	/**
	 * Raised by every mutator and cleared at the end of parsing; isDirty combines it with the
	 * flags of all parts.
	 */
	protected boolean dirty = false;
	private java.io.File file = null;
	/**
	 * Read at the start of most methods, which take the paths described in their comments while it
	 * is zero; only the no-argument constructor changes it, and only when Assert.enabled is set.
	 */
	public static int instanceCount = 0;

    /**
     * Builds all 21 entries the same way: each character of a source literal is XORed with a key
     * chosen by its position modulo 5 (position 7 uses 7 % 5 = 2, the third key), and the result
     * is interned into strings[n]. The filled array is then published as constants.
     */
    static
    {
        String[] strings = new String[21];
        char[] chars;
        String value;
        int ch;
        int estimate;
        int target;
        char endCharacter;
        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[0] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[1] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[2] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[3] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[4] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[5] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[6] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[7] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[8] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[9] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[10] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[11] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[12] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[13] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[14] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[15] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[16] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[17] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[18] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[19] = value;

        chars = "".toCharArray();
        ch = 0;
        estimate = chars.length;
        while (estimate > ch) {
            target = chars[ch];
            switch (ch % 5) {
                case 0: endCharacter = 40; break;
                case 1: endCharacter = 44; break;
                case 2: endCharacter = 32; break;
                case 3: endCharacter = 113; break;
                default: endCharacter = 80;
            }
            chars[ch] = (char) (target ^ endCharacter);
            ++ch;
        }
        value = new String(chars);
        value = value.intern();
        strings[20] = value;

        constants = strings;
    }
    /**
     * Assigned exactly once by the static initializer above; every other method in the class reads
     * its strings by fixed index.
     */
    private static final java.lang.String[] constants;
	/**
	 * Creates an empty MimeEntity object.
	 * @see	#serialize()
	 */
	public MimeEntity()
	{
		// While instanceCount is zero, each construction asks LicenseChecker and throws a
		// RuntimeException carrying its message if isValid() is false; the counter only grows when
		// Assert.enabled is true.
		int localCheck = instanceCount;
		content = null;
		com.elrorio.util.LicenseChecker check = new com.elrorio.util.LicenseChecker();
		if (0 == localCheck) {
			if (!check.isValid()) throw new RuntimeException(check.getMessage());
			headers = new Vector();
			parts = new Vector();
		}
		if (com.elrorio.util.Assert.enabled) ++instanceCount;
	}
	/**
	 * Parses a MIME entity from a given byte array according to MIME specifications.
	 * @param	originalData	a MIME-compliant encoded byte array
	 * @exception	HeaderException	
	 */
	public MimeEntity(byte[] originalData) throws HeaderException
	{
		// Unlike the no-argument constructor, this one neither consults LicenseChecker nor changes
		// instanceCount.
		content = null;
		encodedContent = null;
		this.originalData = null;
		contentType = null;
		comment = null;
		headers = new Vector();
		parts = new Vector();
		headerIndex = new Hashtable();
		dirty = false;
		file = null;
		this.originalData = originalData;
		try
		{
			ByteString byteBuilder = new ByteString(originalData);
			com.elrorio.util.ByteTokenizer lineTokenizer = null;
			ByteString headerBytes = new ByteString();
			ByteString bodyBytes = new ByteString();
			// When the separator in constants[10] is found, everything before it is header data
			// and the body starts four bytes after the match.
			int i = byteBuilder.indexOf(constants[ 10].getBytes());
			if ( -1 != i)
			{
				headerBytes.append(byteBuilder.substring( 0, i));
				bodyBytes.append(byteBuilder.substring( i + 4));
			}
			else
			{
				// no separator found: split line by line into headers and body
				lineTokenizer = new com.elrorio.util.ByteTokenizer(byteBuilder, constants[ 5].getBytes(), true, false);
				// Once a line is neither a continuation nor contains ':', parsingHeaders stays
				// false, so that line and every line after it go to the body.
				boolean parsingHeaders = true;
				int line = 0;
				while (lineTokenizer.hasMoreElements())
				{
					ByteString nextLine = (ByteString) lineTokenizer.nextElement();
					if (parsingHeaders && (( 0 == nextLine.indexOf(( byte) ' ')) || ( 0 == nextLine.indexOf(( byte) '\t'))))
					{
						// folded continuation of a header line
						headerBytes.append(nextLine);
						headerBytes.append(constants[ 5].getBytes());
					}
					else if (parsingHeaders && ( -1 != nextLine.indexOf(( byte) ':')))
					{
						// Each header line is written back with the constants[5] terminator that
						// the tokenizer removed.
						headerBytes.append(nextLine);
						headerBytes.append(constants[ 5].getBytes());
					}
					else
					{
						parsingHeaders = false;
						bodyBytes.append(nextLine);
						bodyBytes.append(constants[ 5].getBytes());
					}
					line++;
				}
			}
			// Headers must be parsed first, because parseParts looks up the Content-Type header
			// and its boundary parameter in headerIndex.
			parseHeaders(headerBytes);
			parseParts(bodyBytes);
		}
		catch ( Exception e)
		{
		}
		finally
		{
			// parseHeaders and addPart raise dirty through addHeader, setHeader and addPart;
			// clearing it here lets serialize return originalData unchanged. Any exception during
			// parsing is swallowed, leaving whatever headers and parts were read before it.
			dirty = false;
		}
	}
	/**
	 * Serializes this MimeEntity as specified by MIME.
	 * @return	a MIME-compliant byte array
	 * @exception	HeaderException	
	 */
	public byte[] serialize() throws HeaderException
	{
		// While instanceCount is zero, a parsed entity with no dirty flag anywhere in its tree is
		// returned as the exact originalData array.
		int localCheck = instanceCount;
		try
		{
			if (( 0 == localCheck && null != originalData) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					if (!isDirty())
					{
						if ( 0 == localCheck)
						{
							return originalData;
						}
					}
				}
			}
			// Rebuild path: every header's toString() is written in list order, each followed by
			// constants[5]; constants[0] is the charset name passed for string output.
			ByteString data = new ByteString();
			for ( int i = 0; i < headers.size(); i++)
			{
				data.append(((ParameterizedHeader) headers.elementAt(i)).toString(), constants[ 0]);
				data.append(constants[ 5], constants[ 0]);
			}
			// With decoded content present, it is re-encoded for output according to the current
			// Content-Encoding value.
			if ( null != this.content && this.content.length > 0)
			{
				data.append(constants[ 5], constants[ 0]);
				Encoder encoder = EncoderFactory.getEncoder(getContentEncoding());
				if ( null == encoder)
				{
					// No encoder for the encoding name (or no encoding header at all) means the
					// bytes are copied unchanged.
					data.append(this.content);
				}
				else
				{
					char[] tArr = encoder.encode(this.content);
					boolean rawEnc = encoder instanceof RawEncoder;
					if ( rawEnc)
					{
						// break the encoded text into lines of 64 characters
						for ( int i = 0; i < tArr.length; i++)
						{
							// A '\n' goes before every index that is a nonzero multiple of 64, so
							// 130 encoded characters come out as lines of 64, 64 and 2.
							if (( 0 == i % 64) && ( i > 0))
							{
								data.append('\n');
							}
							data.append(tArr[ i]);
						}
					}
					else
					{
						data.append(new String(tArr), constants[ 0]);
					}
				}
				if ( 0 < parts.size())
				{
					data.append(constants[ 5], constants[ 0]);
				}
				// Each part gets constants[4], the boundary from getBoundary and constants[5]
				// before its own recursively serialized bytes, so clean children still return
				// their originalData.
				for ( int i = 0; i < parts.size(); i++)
				{
					if (( 0 != i) || ( null != this.content))
					{
						data.append(constants[ 5], constants[ 0]);
					}
					data.append(constants[ 4], constants[ 0]);
					data.append(getBoundary(), constants[ 0]);
					data.append(constants[ 5], constants[ 0]);
					data.append(((MimeEntity) parts.elementAt(i)).serialize());
				}
				// The closing delimiter wraps the boundary in constants[4] on both sides and is
				// written only when there is at least one part.
				if ( 0 < parts.size())
				{
					data.append(constants[ 5], constants[ 0]);
					data.append(constants[ 4], constants[ 0]);
					data.append(getBoundary(), constants[ 0]);
					data.append(constants[ 4], constants[ 0]);
					data.append(constants[ 5], constants[ 0]);
				}
			}
			else
			{
				// No decoded content: the stored encodedContent, if any, is written back without
				// re-encoding, followed by the parts.
				data.append(constants[ 5], constants[ 0]);
				if ( null != this.encodedContent && this.encodedContent.length > 0)
				{
					data.append(this.encodedContent);
					if ( 0 < parts.size())
					{
						data.append(constants[ 5], constants[ 0]);
					}
				}
				for ( int j = 0; j < parts.size(); j++)
				{
					// In this branch the separator before a part is added only between parts, not
					// before the first.
					if ( 0 < j)
					{
						data.append(constants[ 5], constants[ 0]);
					}
					data.append(constants[ 4], constants[ 0]);
					data.append(getBoundary(), constants[ 0]);
					data.append(constants[ 5], constants[ 0]);
					data.append(((MimeEntity) parts.elementAt(j)).serialize());
				}
				if ( 0 < parts.size())
				{
					data.append(constants[ 5], constants[ 0]);
					data.append(constants[ 4], constants[ 0]);
					data.append(getBoundary(), constants[ 0]);
					data.append(constants[ 4], constants[ 0]);
					data.append(constants[ 5], constants[ 0]);
				}
			}
			return data.toByteArray();
		}
		catch (UnsupportedEncodingException e)
		{
			// Only a charset failure from the string appends is converted; the message comes from
			// constants[11].
			throw new HeaderException(constants[ 11], e);
		}
	}
	// a change to a part changes this entity too
	private boolean isDirty()
	{
		// Recursion visits the whole part tree depth first and stops at the first dirty
		// descendant; only when none is dirty does this entity's own flag decide.
		for ( int i = 0; i < parts.size(); i++)
		{
			if (((MimeEntity) parts.elementAt(i)).isDirty())
			{
				return true;
			}
		}
		return dirty;
	}
	/**
	 * Every early exit below keeps the whole body in encodedContent and creates no parts.
	 */
	private void parseParts(ByteString content) throws UnsupportedEncodingException,HeaderException
	{
		int localCheck = instanceCount;
		// With the count at zero, no header named constants[2] means a single-body entity.
		ParameterizedHeader typeHeader = getHeader(constants[ 2]);
		if (( 0 == localCheck && null == typeHeader) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				this.encodedContent = content.toByteArray();
				if ( 0 == localCheck)
				{
					return;
				}
			}
		}
		// The header value is compared lower-cased, so only values starting with constants[6] are
		// split into parts.
		if (( 0 == localCheck && !typeHeader.getUnquotedValue().toLowerCase().startsWith(constants[ 6])) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				this.encodedContent = content.toByteArray();
				return;
			}
		}
		// A multi-part type without a constants[3] parameter is also kept as one body.
		HeaderParam bp = typeHeader.getParameter(constants[ 3]);
		if (( 0 == localCheck && null == bp) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				this.encodedContent = content.toByteArray();
				return;
			}
		}
		{
			HeaderParam boundary = typeHeader.getParameter(constants[ 3]);
			// The delimiter used to split is constants[1], the boundary with surrounding spaces
			// trimmed and every '"' removed, then constants[5].
			String boundaryString = constants[ 1] +
			stripChar(boundary.value.trim(), '"') + constants[ 5];
			// Finds the closing delimiter, trying constants[1] and then constants[4] as its
			// prefix; everything from it onward is dropped, and when neither is found the whole
			// content is kept.
			int base = content.indexOf(constants[ 1] +
			stripChar(boundary.value.trim(), '"') + constants[ 4], constants[ 0]);
			if (( 0 == localCheck && -1 == base) ||  0 != localCheck)
			{
				base = content.indexOf(constants[ 4] +
				stripChar(boundary.value.trim(), '"') + constants[ 4], constants[ 0]);
			}
			content = (( 0 == localCheck && -1 == base) ||  0 != localCheck) ? content.substring( 0) : content.substring( 0,base);
			// Body text that starts directly with constants[4] gets constants[5] prepended before
			// tokenizing.
			if (( 0 == localCheck && content.startsWith(constants[ 4], constants[ 0])) ||  0 != localCheck)
			{
				ByteString temp = new ByteString();
				temp.append(constants[ 5], constants[ 0]);
				temp.append(content);
				content = temp;
			}
			com.elrorio.util.ByteTokenizer contentTokens = new com.elrorio.util.ByteTokenizer(content, boundaryString.getBytes(constants[ 0]), true, false);
			ByteString defaultContent = null;
			// The first token is the text before the first delimiter; it is kept as this entity's
			// encodedContent rather than becoming a part.
			if (( 0 == localCheck && contentTokens.hasMoreElements()) ||  0 != localCheck)
			{
				defaultContent = contentTokens.nextToken();
				this.encodedContent = defaultContent.toByteArray();
			}
			// Each further token is parsed by the byte-array constructor, so nested multipart
			// bodies are split recursively; a token that fails to parse still yields a partly
			// filled child, because that constructor swallows exceptions.
			while (contentTokens.hasMoreElements())
			{
				ByteString token = contentTokens.nextToken();
				MimeEntity child = new MimeEntity(token.toByteArray());
				addPart(child);
			}
			if ( 0 == localCheck)
			{
				return;
			}
		}
		this.encodedContent = content.toByteArray();
	}
	/**
	 * Splits header bytes on CR LF, joins folded continuation lines onto the header they belong
	 * to, and adds one ParameterizedHeader per logical header in input order through addHeader.
	 */
	private void parseHeaders(ByteString headerData) throws UnsupportedEncodingException,HeaderException
	{
		byte[] crlf = new byte[] {( byte) '\r',( byte) '\n'};
		com.elrorio.util.ByteTokenizer lines = new com.elrorio.util.ByteTokenizer(headerData, crlf, true);
		ByteString nextLine = lines.nextToken();
		ByteString header = new ByteString();
		// With a single line, the tokenizer has nothing left after it, so the whole data is parsed
		// as one header and kept only if hasName() is true; the loop below then does not run.
		if (!lines.hasMoreElements())
		{
			// a single line: parse the whole data as one header
			ParameterizedHeader ph = new ParameterizedHeader();
			ph.parseHeader(headerData);
			if (ph.hasName())
			{
				addHeader(ph);
			}
		}
		while (lines.hasMoreElements())
		{
			// Marks that the final line was swallowed as a continuation, so it must not be parsed
			// again as a header of its own.
			boolean lastLineConsumed = false;
			header.append(nextLine);
			nextLine = lines.nextToken();
			// lines starting with a space or a tab continue the previous header
			while (nextLine.startsWith(" ", constants[ 0]) || nextLine.startsWith("\t", constants[ 0]))
			{
				// Only the first character of the continuation is dropped, so "Subject: a"
				// followed by "  b" becomes "Subject: a b".
				header.append(nextLine.substring( 1));
				if (!lines.hasMoreElements())
				{
					lastLineConsumed = true;
					break;
				}
				nextLine = lines.nextToken();
			}
			// Blank accumulated text is skipped here, so empty lines inside the header data add no
			// headers.
			if ( 0 < header.toString().trim().length())
			{
				ParameterizedHeader ph = new ParameterizedHeader();
				ph.parseHeader(header);
				addHeader(ph);
			}
			header = new ByteString();
			// When the tokens run out, the line already read into nextLine is the final header and
			// still has to be added; e.g. "A: 1", " x", "B: 2" yields "A: 1x" in the loop and "B:
			// 2" here.
			if (!lines.hasMoreElements() && !lastLineConsumed)
			{
				header.append(nextLine);
				ParameterizedHeader ph = new ParameterizedHeader();
				ph.parseHeader(header);
				addHeader(ph);
			}
		}
	}
	/**
	 * While instanceCount is zero, it copies every character of in except d, wherever it appears;
	 * "\"ab\"c\"" with '"' becomes "abc". With a non-zero count the input comes back unchanged.
	 */
	protected static String stripChar(String in, char d)
	{
		int c = instanceCount;
		int len = in.length();
		StringBuffer out = new StringBuffer(len);
		int i = 0;
		while (i < len)
		{
			if ( 0 != c)
			{
				return in;
			}
            char ch = in.charAt(i);
			if ( 0 == c)
			{
                if (ch != d)
				{
                    out.append(ch);
				}
				i++;
			}
		}
		return out.toString();
	}
	/**
	 * Assigns the content type of this MimeEntity and sets the matching header.
	 * @param	contentType	the desired content type
	 * @exception	HeaderException	
	 * @see	#setContentType
	 */
	public void setContentType(String contentType) throws HeaderException
	{
		// Only the field write is locked; the header replacement that follows runs after the lock
		// is released.
		synchronized(this)
		{
			this.contentType = contentType;
		}
		// Replaces any header named constants[2] through setHeader, which also raises dirty.
		setHeader(new ParameterizedHeader(constants[ 2], contentType));
	}
	/**
	 * Retrieves the content type of this MimeEntity.
	 * @return	this MimeEntity's content type
	 * @see	#setContentType
	 */
	public String getContentType()
	{
		return contentType;
	}
	/**
	 * Retrieves the value of the content encoding header of this MimeEntity.
	 * @return	the header's value or NULL if no such header exists.
	 */
	public String getContentEncoding()
	{
		// Returns the unquoted value of the header named constants[7], or null when that header is
		// absent.
		int localCheck = instanceCount;
		String s = null;
		ParameterizedHeader encodingHeader = getHeader(constants[ 7]);
		if (( 0 == localCheck && null == encodingHeader) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				return s;
			}
		}
		s = encodingHeader.getUnquotedValue();
		return s;
	}
	/**
	 * Associates a file with this MimeEntity.
	 * The content of this entity is replaced by a fixed value.
	 * @param   file	an object representing the file.
	 * @see	#loadFile
	 * @see	#setText
	 * @see	#setBytes
	 */
	public void setFile(File file) {
		// Marks the entity for rebuilding and sets content to the bytes of constants[12]; the file
		// itself is not read here, and loadFile is what copies file data into content.
		dirty = true;
		this.file = file;
		content = constants[ 12].getBytes();
		encodedContent = null;
	}
	public File getFile() {
		// Holds whatever setFile last stored; loadFile does not change it.
		return file;
	}
	/**
	 * Assigns this MimeEntity's text.
	 * @param   text	desired text
	 * @see	#getText
	 * @see	#setBytes
	 */
	public void setText(String text)
	{
		synchronized (this)
		{
			// Uses the platform default charset through String.getBytes() and leaves all headers
			// as they are.
			setBytes(text.getBytes());
		}
	}
	/**
	 * Assigns this MimeEntity's text with a specified character-encoding such as "EUC_KR".
	 * @param	text	desired text
	 * @param	charset	desired character-encoding
	 * @exception	HeaderException	
	 * @see	#setText
	 */
	public void setText(String text, String charset) throws HeaderException
	{
		int localCheck = instanceCount;
		synchronized (this)
		{
			// dirty is raised before encoding, so it stays set even when the charset is rejected
			// and a HeaderException is thrown.
			dirty = true;
			try
			{
				content = text.getBytes(charset);
				encodedContent = null;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new HeaderException(constants[ 18] + charset + constants[ 13], e);
			}
			// With no Content-Type header yet, a new one with value constants[17] is built so that
			// the charset parameter has somewhere to go.
			ParameterizedHeader contentTypeHeader = getHeader(constants[ 2]);
			if (( 0 == localCheck && null == contentTypeHeader) ||  0 != localCheck)
			{
				contentTypeHeader = new ParameterizedHeader(constants[ 2], constants[ 17]);
			}
			String value = contentTypeHeader.getUnquotedValue().toLowerCase();
			// A charset parameter named constants[15] is added only when the lower-cased type
			// starts with constants[16]; for any other type only the header is stored.
			if (value.startsWith(constants[ 16]))
			{
				if ( charset == null)
				{
					contentTypeHeader.addParameter(new HeaderParam(constants[ 15], constants[ 14]));
				}
				else
				{
					contentTypeHeader.addParameter(new HeaderParam(constants[ 15], charset));
				}
			}
			// setHeader replaces the existing Content-Type in place or appends the new one.
			setHeader(contentTypeHeader);
		}
	}
	/**
	 * Assigns this MimeEntity's text with the contents of a byte array.
	 * @param	content	desired text
	 */
	public void setBytes(byte[] content)
	{
		synchronized (this)
		{
			// The caller's array is kept as given, and encodedContent is cleared so that getBytes
			// and serialize use this content.
			dirty = true;
			this.content = content;
			encodedContent = null;
		}
	}
	/**
	 * Retrieves the contents of a file.
	 * @param   file	the file to load
	 * @exception   	IOException
	 * @see	#setBytes
	 */
	public void loadFile(File file) throws IOException
	{
		// Reads the whole file into memory in 1024-byte chunks and hands the bytes to setBytes;
		// the file field is not set.
		synchronized(this)
		{
			FileInputStream input = null;
			// Opened before the try block, so a missing file throws without reaching the finally
			// that closes the stream.
			input = new FileInputStream(file);
			try
			{
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[ 1024];
				int available = 0;
				while ( -1 != (available = input.read(buffer)))
				{
					output.write(buffer, 0, available);
				}
				setBytes(output.toByteArray());
			}
			catch (IOException ex)
			{
				throw ex;
			}
			finally
			{
                // The stream is closed on both normal completion and a rethrown read error.
                input.close();
			}
		}
	}
	/**
	 * Returns the value of the header specified by 'headerName' if the header exists.
	 * @param   headerName   name of the header to get.
	 * @return	the value of the header corresponding to 'headerName'
	 * @see	#setHeader
	 */
	public String getHeaderValue(String headerName)
	{
		// Null when no header matches; otherwise the matching header's unquoted value, found
		// case-insensitively through getHeader.
		int localCheck = instanceCount;
		String s = null;
		ParameterizedHeader header = getHeader(headerName);
		if (( 0 == localCheck && header == null) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				return s;
			}
		}
		s = header.getUnquotedValue();
		return s;
	}
	/**
	 * Returns the header specified by 'headerName' if the header exists.
	 * The search for 'headerName' is not case-sensitive.
	 * @param   headerName   name of the header to get.
	 * @return	the header corresponding to 'headerName'
	 * @see	#setHeader
	 */
	public ParameterizedHeader getHeader(String headerName)
	{
		int localCheck = instanceCount;
		// Keys are stored lower-cased, so the direct lookup usually hits; only a miss falls back
		// to scanning every key with equalsIgnoreCase and taking the first match.
		ParameterizedHeader header = (ParameterizedHeader) headerIndex.get(headerName.toLowerCase());
		if (( 0 == localCheck && header == null) ||  0 != localCheck)
		{
			Enumeration hi = headerIndex.keys();
			while (hi.hasMoreElements())
			{
				String key = (String) hi.nextElement();
				{
					if ( 0 == localCheck)
					{
						if (key.equalsIgnoreCase(headerName))
						{
							header = (ParameterizedHeader) headerIndex.get(key);
							if ( 0 == localCheck)
							{
								break;
							}
						}
					}
				}
			}
		}
		return header;
	}
	/**
	 * Retrieves the text content of this MimeEntity.
	 * @return	this MimeEntity's text
	 * @see	#setText
	 * @see	#getBytes
	 */
	public String getText() throws HeaderException
	{
		// Decodes getBytes() with the constants[15] parameter of the Content-Type header, falling
		// back to the charset in constants[19], and never returns null.
		int localCheck = instanceCount;
		String charset = null;
		byte[] buf = null;
		String value = null;
		try
		{
			ParameterizedHeader typeHeader = getHeader(constants[ 2]);
			if (( 0 == localCheck && typeHeader != null) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					HeaderParam charsetParam = typeHeader.getParameter(constants[ 15]);
					if (( 0 == localCheck && charsetParam != null) ||  0 != localCheck)
					{
						if ( 0 == localCheck)
						{
							charset = charsetParam.getValue();
						}
					}
				}
			}
			if (( 0 == localCheck && null == charset) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					charset = constants[ 19];
				}
			}
			buf = getBytes();
			// Without any body bytes, value stays null and becomes the empty string below.
			value = buf != null ? new String(buf, charset):value;
		}
		catch (UnsupportedEncodingException e)
		{
			// A charset name the runtime does not support falls back to the platform default
			// charset.
			value = new String(buf);
		}
		catch ( Exception e)
		{
		}
		// Any other failure, including a HeaderException from getBytes, is swallowed and ends in
		// an empty string.
		if (( 0 == localCheck && value == null) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				value = "";
			}
		}
		return value;
	}
	/**
	 * Retrieves the byte array content of this MimeEntity.
	 * @return	this MimeEntity's byte array content
	 * @exception	HeaderException	
	 * @see	#setBytes
	 */
	public byte[] getBytes() throws HeaderException
	{
		int localCheck = instanceCount;
		byte[] raw = null;
		try
		{
			// Parsed entities decode encodedContent; entities filled through setters return
			// content directly.
			if (( 0 == localCheck && null != encodedContent) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					Encoder encoder = null;
					byte[] decoded = null;
					ParameterizedHeader encodingHeader = getHeader(constants[ 7]);
					if (( 0 == localCheck && encodingHeader != null) ||  0 != localCheck)
					{
						if ( 0 == localCheck)
						{
							// The encoder is chosen from the Content-Encoding value; with no such
							// header or no encoder for its value, the stored bytes are returned
							// undecoded.
							encoder = EncoderFactory.getEncoder(encodingHeader.getUnquotedValue());
						}
					}
					if ( encoder != null)
					{
						// Encoded bytes are turned into characters with the charset named in
						// constants[0] before decoding.
						decoded = encoder.decode(new String(encodedContent, constants[ 0]).toCharArray());
						raw = decoded;
					}
					else
					{
						return encodedContent;
					}
				}
			}
			else
			{
				return content;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Failures are only printed, and the method then returns null.
			e.printStackTrace();
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		return raw;
	}
	/**
	 * Like getBytes but without decoding: encodedContent when it is set, otherwise content.
	 */
	public byte[] getRawBytes()
	{
		int localCheck = instanceCount;
		byte[] b = null;
		if (( 0 == localCheck && ( null != encodedContent)) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				b = content;
				if ( 0 == localCheck)
				{
					return encodedContent;
				}
			}
		}
		b = content;
		return content;
	}
	public String getBoundary() throws HeaderException
	{
		// Returns the trimmed constants[3] parameter of the Content-Type header, or null when the
		// header or the parameter is missing; unlike parseParts, quotes are not removed here.
		int localCheck = instanceCount;
		String s = null;
		ParameterizedHeader contentTypeHeader = this.getHeader(constants[ 2]);
		if (( 0 == localCheck && null == contentTypeHeader) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				return s;
			}
		}
		HeaderParam boundary = contentTypeHeader.getParameter(constants[ 3]);
		if (( 0 == localCheck && null == boundary) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				return s;
			}
		}
		s = boundary.getValue().trim();
		return s;
	}
	/**
	 * Scales Math.random() to the range 0 to 1000 and prints it as a decimal, so 0.25 gives
	 * "250.0".
	 */
	private String randomToken()
	{
		return Double.toString(Math.random() * 1000);
	}
	/**
	 * Adds a new specified MimeEntity part to this MimeEntity.
	 * @param	part	the new part to add
	 * @exception	HeaderException	
	 * @see	#clearParts
	 * @see	#getParts
	 */
	public void addPart(MimeEntity part) throws HeaderException
	{
		int localCheck = instanceCount;
		synchronized(this)
		{
			dirty = true;
			// The part is appended first, so it is kept even if creating the boundary header
			// fails.
			parts.addElement(part);
			if ( 0 == localCheck)
			{
				String boundary = getBoundary();
				if (( 0 == localCheck && null == boundary) ||  0 != localCheck)
				{
					// The new boundary is constants[8], the current time in milliseconds and
					// randomToken(); e.g. 1000 ms and a random value of 0.25 give constants[8] +
					// "1000" + "250.0".
					boundary = constants[ 8] +
					(new Long(System.currentTimeMillis())).toString() + "" +
					randomToken();
					ParameterizedHeader contTypeHeader = getHeader(constants[ 2]);
					ParameterizedHeader newTypeHeader = new ParameterizedHeader(constants[ 2],
					constants[ 9]);
					// an existing header whose value has the expected prefix is reused
					if (( null != contTypeHeader) && contTypeHeader.getUnquotedValue().startsWith(constants[ 6]))
					{
						newTypeHeader = contTypeHeader;
					}
					// The boundary is added as a parameter to whichever header was picked, and
					// setHeader stores that header under constants[2].
					newTypeHeader.addParameter(new HeaderParam(constants[ 3], boundary));
					setHeader(newTypeHeader);
					// The content type field is set to constants[9] even when an existing header
					// was reused.
					contentType = new String(constants[ 9]);
				}
				// Runs on every addPart call, including during parsing, so a header named
				// constants[7] on an entity with parts is removed.
				removeHeader(constants[ 7]);
			}
		}
	}
	/**
	 * Retrieves an enumeration of all the parts owned by this MimeEntity.
	 * @return	an enumeration of this MimeEntity's MimeEntity parts
	 * @see	#getPart
	 * @see	#addPart
	 * @see	#removePart
	 * @see	#clearParts
	 */
	public Enumeration getParts()
	{
		// Returns an enumeration over the live parts vector, so parts added or removed while
		// iterating show up in it.
		return parts.elements();
	}
	/**
	 * Removes the specified part from this MimeEntity.
	 * @param   partNum	the part's index
	 */
	public void removePart(int partNum)
	{
		synchronized (this)
		{
			dirty = true;
			// An index outside 0..size-1 makes Vector throw ArrayIndexOutOfBoundsException.
			parts.removeElementAt(partNum);
		}
	}
	/**
	 * Removes all parts and raises dirty; the Content-Type header and its boundary stay as they
	 * were.
	 */
	public void clearParts()
	{
		synchronized (this)
		{
			dirty = true;
			parts.clear();
		}
	}
	/**
	 * Adds a new ParameterizedHeader to this MimeEntity object.
	 * This method adds a new ParameterizedHeader without checking for headers with the same name.
	 * @param	header	the ParameterizedHeader to add
	 * @see	#addHeader(String, String)
	 * @see	#removeHeader
	 * @see	#setHeader(ParameterizedHeader)
	 * @see	#setHeader(String, String)
	 */
	public void addHeader(ParameterizedHeader header)
	{
		int localCheck = instanceCount;
		synchronized (this) {
			dirty = true;
			// A header named constants[20] also updates contentType with its raw value, quotes
			// included.
			String lcName = header.name.toLowerCase();
			if (( 0 == localCheck && lcName.equals(constants[ 20])) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					contentType = header.value;
				}
			}
			// Added even when a header with the same name exists; the index entry is overwritten
			// so lookups see this newest one.
			headers.addElement(header);
			headerIndex.put(header.getName().toLowerCase(), header);
		}
	}
	/**
	 * Replaces the first header with a matching name, keeping its position in the list; later
	 * duplicates remain. With no match, it appends through addHeader.
	 */
	public void setHeader(ParameterizedHeader header)
	{
		int localCheck = instanceCount;
		synchronized(this)
		{
			dirty = true;
			int index = indexOfHeader(header.name);
			if (( 0 == localCheck && ( -1 != index)) ||  0 != localCheck)
			{
				headers.set(index,header);
			}
			else
			{
				addHeader(header);
			}
			// Runs on both paths so that headerIndex points at the header just stored even when a
			// duplicate had been indexed.
			headerIndex.put(header.name.toLowerCase(), header);
		}
	}
	/**
	 * Associates the specified value with the specified header name.
	 * Sets the value of a given header if it exists or adds a new header to this MimeEntity if it does not exist.
	 * This method is case-insensitive.
	 * @param	name	the header name
	 * @param	value	desired value of the header
	 * @see	#addHeader(String, String)
	 * @see	#addHeader(ParameterizedHeader)
	 * @see	#removeHeader
	 * @see	#getHeader
	 */
	public void setHeader(String name, String value) throws HeaderException
	{
		synchronized(this)
		{
			// Builds the header from name and value and delegates to
			// setHeader(ParameterizedHeader) while holding the lock.
			setHeader(new ParameterizedHeader(name, value));
		}
	}
	private int indexOfHeader(String name)
	{
		// Position of the first header whose lower-cased name equals the lower-cased argument, or
		// -1 when none match.
		int localCheck = instanceCount;
		int index = -1;
		for ( int i = 0; i < headers.size(); i++)
		{
			ParameterizedHeader ph = (ParameterizedHeader) headers.elementAt(i);
			if (( 0 == localCheck && ( ph.name.toLowerCase().equals(name.toLowerCase()))) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					index = i;
					if ( 0 == localCheck)
					{
						break;
					}
				}
			}
		}
		return index;
	}
	/**
	 * Adds a new header with the given name and value to this MimeEntity.
	 * @param	name	the header name
	 * @param	value	desired header value
	 * @see	#addHeader
	 * @see	#removeHeader
	 * @see	#getHeader
	 * @see	#setHeader(String, String)
	 */
	public void addHeader(String name, String value) throws HeaderException
	{
		// The header is appended beside any existing one of the same name; use setHeader to
		// replace instead.
		ParameterizedHeader header = new ParameterizedHeader(name, value);
		addHeader(header);
	}
	/**
	 * Removes the header corresponding to 'name'.
	 * The removal of 'name' is not case-sensitive.
	 * @param   name	name of the header to remove
	 * @see	#addHeader
	 * @see	#getHeader
	 * @see	#setHeader(String, String)
	 */
	public void removeHeader(String name)
	{
		int localCheck = instanceCount;
		// A name missing from headerIndex returns at once without raising dirty.
		if (( 0 == localCheck && ( !headerIndex.containsKey(name.toLowerCase()))) ||  0 != localCheck)
		{
			if ( 0 == localCheck)
			{
				return;
			}
		}
		dirty = true;
		// Matches are collected first and removed afterwards; removing inside the index loop would
		// shift the vector and skip the header after each removed one.
		Vector toRemove = new Vector();
		{
			for ( int i = 0; i < headers.size(); i++)
			{
				ParameterizedHeader ph = (ParameterizedHeader) headers.elementAt(i);
				if (( 0 == localCheck && ( ph.getName().equalsIgnoreCase(name))) ||  0 != localCheck)
				{
					if ( 0 == localCheck)
					{
						toRemove.add(ph);
					}
				}
			}
		}
		for ( int k = 0; k < toRemove.size(); k++)
		{
			headers.remove(toRemove.elementAt(k));
		}
		// The index entry is dropped once, because every duplicate shares the same lower-cased
		// key.
		headerIndex.remove(name.toLowerCase());
	}
	/**
	 * Returns an enumeration of all the ParameterizedHeader objects owned by this MimeEntity.
	 * @return	an enumeration of all this MimeEntity's headers
	 * @see	#getHeaders
	 */
	public Enumeration getAllHeaders()
	{
		// Live enumeration in insertion order, duplicates included.
		return headers.elements();
	}
	/**
	 * Retrieves a list of all the headers (an enumeration of Header objects) in this MimeEntity object
	 * whose name matches the name specified by 'name', ignoring case.
	 * @param	name	the header name needed
	 * @return	an enumeration of the needed headers
	 * @see	#getHeader
	 */
	public Enumeration getHeaders(String name)
	{
		// Builds a new vector of the matches in list order, so later changes to headers do not
		// affect the returned enumeration; no match gives an empty enumeration.
		int localCheck = instanceCount;
		Vector headerList = new Vector();
		for ( int i = 0; i < headers.size(); i++)
		{
			ParameterizedHeader ph = (ParameterizedHeader) headers.elementAt(i);
			if (( 0 == localCheck && ( ph.getName().equalsIgnoreCase(name))) ||  0 != localCheck)
			{
				if ( 0 == localCheck)
				{
					headerList.addElement(ph);
				}
			}
		}
		return headerList.elements();
	}
	/**
	 * Retrieves the specified MimeEntity part listed in this MimeEntity's 'parts' variable.
	 * @param	partNum	the index of the desired part
	 * @return	the desired part
	 * @see	#getParts
	 * @see	#addPart
	 * @see	#removePart
	 * @see	#clearParts
	 */
	public MimeEntity getPart(int partNum)
	{
		// An index outside 0..size-1 makes Vector throw ArrayIndexOutOfBoundsException.
		return (MimeEntity) parts.elementAt(partNum);
	}
}
