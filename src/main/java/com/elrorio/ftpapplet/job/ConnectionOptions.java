/*
 * Holds a snapshot of the controller's upload and download buffer sizes and keep-alive setting.
 * Until prepare is called the values are 0 and false. Later changes in the controller are not seen
 * until prepare is called again.
 */
package com.elrorio.ftpapplet.job;

import com.elrorio.ftpapplet.FtpAppletController;

/** The advanced connection options a job's client gets: buffer sizes and keep-alive, from the controller. */
public class ConnectionOptions {

    private FtpAppletController controller;
    private int uploadBufferSize;
    private int downloadBufferSize;
    private boolean keepAlive;

    public ConnectionOptions(FtpAppletController controller) {
        this.controller = controller;
    }

    /** Reads the options from the controller as they are now. */
    public void prepare() {
        // All three values are read together, so they come from the same moment.
        uploadBufferSize = controller.getUploadBufferSize();
        downloadBufferSize = controller.getDownloadBufferSize();
        keepAlive = controller.isKeepAlive();
    }

    public int getUploadBufferSize() {
        return uploadBufferSize;
    }

    public int getDownloadBufferSize() {
        return downloadBufferSize;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }
}
