/*
 * Signals a remote directory change and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the remote directory was changed.
 */
public class FileTransferChangeDirEvent extends TransferEvent {

    public FileTransferChangeDirEvent(Object source) {
        super(source);
    }
}
