/*
 * Signals a finished upload and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a file was uploaded.
 */
public class FileTransferUploadEvent extends TransferEvent {

    public FileTransferUploadEvent(Object source) {
        super(source);
    }
}
