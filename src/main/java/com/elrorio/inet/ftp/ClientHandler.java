package com.elrorio.inet.ftp;

/**
 * Follows the transfers of an {@link FtpClient} (see {@link FtpClient#setHandler(ClientHandler)}).
 */
public interface ClientHandler {

    /**
     * Called as the data of a file go through.
     *
     * @param direction 1 for a download, 0 for an upload
     * @param bytes the bytes of the file transferred so far, those before the restart point included
     * @param total the size of the file, 0 or less if it is unknown
     */
    void transferProgress(String name, int direction, long bytes, long total);
}
