/*
 * Pair handed to an upload job: the local file and its options text, both fixed when the object is
 * made.
 */
package com.elrorio.ftpapplet;

import java.io.File;

/** The local file an upload job sends, and the transfer options it is sent with. */
public class TransferTarget {

    private File localFile;
    private String transferOptions;

    public TransferTarget(File localFile, String transferOptions) {
        this.localFile = localFile;
        this.transferOptions = transferOptions;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getTransferOptions() {
        return transferOptions;
    }
}
