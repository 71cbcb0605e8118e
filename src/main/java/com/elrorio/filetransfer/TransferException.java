/*
 * Checked failure of a remote operation, optionally carrying the SDK exception it wraps.
 */
package com.elrorio.filetransfer;

/**
 * Thrown when a remote client cannot carry out an operation.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
