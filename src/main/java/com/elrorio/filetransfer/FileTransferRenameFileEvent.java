/*
 * Signals that a remote file was renamed and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file was renamed.
 */
public class FileTransferRenameFileEvent extends TransferEvent {

    public FileTransferRenameFileEvent(Object source) {
        super(source);
    }
}
