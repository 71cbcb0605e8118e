package com.elrorio.inet.header;

/**
 * Marks the parts of a MIME message: a single header line or a whole entity.
 * @see	ParameterizedHeader
 * @see	MimeEntity
 */
public interface Header
{
}
