package com.elrorio.compression;

import java.io.File;
import java.util.EventObject;

/**
 * Represents a extracted file from the ZIP archive.
 */
public class FileExtractedEvent extends EventObject
{
    private static final long serialVersionUID = -2669016231815638504L;

    private File file;

    /**
     * Creates a new instance of FileExtractedEvent.
     *
     * @param source the object which generated this event
     * @param file the extracted file
     */
    public FileExtractedEvent(Object source, File file)
    {
        super(source);
        this.file = file;
    }

    /**
     * Gets the extracted file.
     *
     * @return the extracted file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Dispatches the event to the listener.
     *
     * @param listener the listener to which to dispatch this event
     */
    public void dispatch(CompressionListener listener)
    {
        if (null == listener)
        {
            return;
        }

        listener.onFileExtracted(this);
    }
}
