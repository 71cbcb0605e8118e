/*
 * Signals that a remote directory was deleted and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote directory was deleted.
 */
public class FileTransferDeleteDirEvent extends TransferEvent {

    public FileTransferDeleteDirEvent(Object source) {
        super(source);
    }
}
