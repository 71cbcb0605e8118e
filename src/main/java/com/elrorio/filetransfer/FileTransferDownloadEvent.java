/*
 * Signals a finished download and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a file was downloaded.
 */
public class FileTransferDownloadEvent extends TransferEvent {

    public FileTransferDownloadEvent(Object source) {
        super(source);
    }
}
