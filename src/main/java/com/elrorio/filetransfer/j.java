package com.elrorio.filetransfer;

/**
 * A client that removes remote entries its own way while the session is in secure mode.
 */
public interface j extends RemoteClient {

    /** Removes a remote directory with its contents. */
    void J(String directory) throws TransferException;

    /** Removes a remote file. */
    void s(String file) throws TransferException;
}
