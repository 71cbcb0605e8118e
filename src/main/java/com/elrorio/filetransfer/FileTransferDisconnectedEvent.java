/*
 * Signals that the connection ended, whether on request or by loss, and carries only its source.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the client disconnected from the server.
 */
public class FileTransferDisconnectedEvent extends TransferEvent {

    public FileTransferDisconnectedEvent(Object source) {
        super(source);
    }
}
