package com.elrorio.filetransfer;

/**
 * A client that removes remote entries its own way while the session is in secure mode.
 */
public interface SecureModeClient extends RemoteClient {

    /** Removes a remote directory with its contents. */
    void deleteDirectory(String directory) throws TransferException;

    /** Removes a remote file. */
    void deleteFile(String file) throws TransferException;
}
