/*
 * Pair of a local destination path and an options string, both fixed at construction and exposed
 * only through getters.
 */
package com.elrorio.ftpapplet;

/** The local path a download job writes to (the remote file of the same name), and its transfer options. */
public class DownloadTarget {

    private String localPath;
    private String options;

    public DownloadTarget(String localPath, String options) {
        this.localPath = localPath;
        this.options = options;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getOptions() {
        return options;
    }
}
