/*
 * Signals that a remote file was deleted and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file was deleted.
 */
public class FileTransferDeleteFileEvent extends TransferEvent {

    public FileTransferDeleteFileEvent(Object source) {
        super(source);
    }
}
