/*
 * An unchanging pair of a job id and a path.
 */
package com.elrorio.ftpapplet.job;

/** Names the job (and its local file) a status or progress report is about. */
public class StatusMessage {

    /**
     * This matches the id of a TransferJob.
     */
    private long id;
    private String path;

    public StatusMessage(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
