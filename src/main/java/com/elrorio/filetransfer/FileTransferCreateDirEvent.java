/*
 * Signals that a remote directory was created and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote directory was created.
 */
public class FileTransferCreateDirEvent extends TransferEvent {

    public FileTransferCreateDirEvent(Object source) {
        super(source);
    }
}
