/*
 * Progress event that carries the number of bytes transferred so far.
 */
package com.elrorio.filetransfer;

/**
 * Fired while a file is transferred; carries the bytes moved so far.
 */
public class FileTransferProgressEvent extends TransferEvent {

    private final long bytes;

    public FileTransferProgressEvent(Object source, long bytes) {
        super(source);
        this.bytes = bytes;
    }

    /**
     * A running total, not the amount added since the previous event.
     */
    public long getBytes() {
        return bytes;
    }
}
