package com.elrorio.compression;

import java.io.File;
import java.util.EventObject;

/**
 * Represents a file added to a ZIP archive event.
 */
public class AddedEntryEvent extends EventObject
{
    private static final long serialVersionUID = -2519273170492992626L;

    private File file;

    /**
     * Creates a new instance of AddedEntryEvent.
     *
     * @param source the object which generated this event
     * @param file the file added to the ZIP archive
     */
    public AddedEntryEvent(Object source, File file)
    {
        super(source);
        this.file = file;
    }

    /**
     * Gets the compressed file.
     *
     * @return the compressed file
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

        listener.onEntryAdded(this);
    }
}
