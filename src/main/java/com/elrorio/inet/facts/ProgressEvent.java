/*
 * An event telling how many bytes of a request have been sent or received so far, to or from which
 * address, and in which direction.
 */
package com.elrorio.inet.facts;

import java.util.EventObject;

/**
 * Tells how many bytes of a request have been sent or received so far.
 */
public class ProgressEvent extends EventObject {

    private String address;
    /**
     * A running total, not a delta since the last event.
     */
    private long progress;
    /**
     * A plain int with no named constants: 0 means download and 1 means upload.
     */
    private int type;

    /**
     * @param address  the remote address
     * @param progress the bytes sent or received so far
     * @param type     0 for a download, 1 for an upload
     */
    public ProgressEvent(Object source, String address, long progress, int type) {
        super(source);
        this.address = address;
        this.progress = progress;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public long getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }
}
