package com.elrorio.compression;

import java.util.EventListener;

/**
 * Receives the events of an {@link Archiver}.
 */
public interface CompressionListener extends EventListener
{
    /**
     * A buffer of an extracted entry was written.
     */
    void onTransfer(TransferEvent event);

    /**
     * Bytes of the archive being created were written.
     */
    void onProgress(ProgressEvent event);

    /**
     * A file was added to the archive.
     */
    void onEntryAdded(AddedEntryEvent event);

    /**
     * A file was extracted from the archive.
     */
    void onFileExtracted(FileExtractedEvent event);
}
