/*
 * Signals that the server answered a command and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the server answered a command.
 */
public class FileTransferResponseEvent extends TransferEvent {

    public FileTransferResponseEvent(Object source) {
        super(source);
    }
}
