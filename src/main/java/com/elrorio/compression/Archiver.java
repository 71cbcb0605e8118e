/*
 * A contract for creating and extracting archives, with listeners that receive progress and entry
 * events.
 */
package com.elrorio.compression;

import java.io.File;
import java.util.Vector;

/**
 * Creates and extracts archives and reports the progress to its listeners.
 */
public interface Archiver
{
    void compress(File file) throws ArchiveException;

    void compress(File file, File archive) throws ArchiveException;

    /**
     * The files come in a raw Vector, so their element type is not checked at compile time.
     */
    void compressFiles(File archive, Vector files) throws ArchiveException;

    void extract(File archive) throws ArchiveException;

    void extract(File archive, File destDir) throws ArchiveException;

    void addListener(CompressionListener listener);

    void removeListener(CompressionListener listener);
}
