/*
 * A checked exception for archive creation or extraction failures, with an optional cause.
 */
package com.elrorio.compression;

/**
 * Thrown when an archive cannot be created or extracted.
 */
public class ArchiveException extends Exception
{
    public ArchiveException(String message)
    {
        super(message);
    }

    public ArchiveException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
