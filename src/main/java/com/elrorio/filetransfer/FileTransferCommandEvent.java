/*
 * Signals that a command went to the server and carries only its source.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a command was sent to the server.
 */
public class FileTransferCommandEvent extends TransferEvent {

    public FileTransferCommandEvent(Object source) {
        super(source);
    }
}
