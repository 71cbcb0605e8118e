/*
 * Names the two directions a queued transfer job can take, download or upload.
 */
package com.elrorio.ftpapplet.job;

/** Which way a queued job moves its file. */
public enum TransferMode {
    DOWNLOAD, UPLOAD
}
