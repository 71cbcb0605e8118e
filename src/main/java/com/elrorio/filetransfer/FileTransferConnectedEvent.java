/*
 * Signals a completed connection to the server and carries only its source object.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the client connected to the server.
 */
public class FileTransferConnectedEvent extends TransferEvent {

    public FileTransferConnectedEvent(Object source) {
        super(source);
    }
}
