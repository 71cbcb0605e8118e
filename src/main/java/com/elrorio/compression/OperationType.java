/*
 * Tells whether an archive event arose while compressing or while extracting.
 */
package com.elrorio.compression;

/**
 * The kind of archive operation an event belongs to.
 */
public enum OperationType
{
    COMPRESS,
    EXTRACT
}
