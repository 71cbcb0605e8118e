package com.elrorio.filetransfer;

/**
 * Stand-in until the SFTP transfer is written: only what the transfer thread calls on it.
 */
public abstract class SftpTransfer extends TransferSession {

    protected String lineEnding;

    /** The line ending text files get on the server. */
    public void setLineEnding(String lineEnding) {
        this.lineEnding = lineEnding;
    }
}
