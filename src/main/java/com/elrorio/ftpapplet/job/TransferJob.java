/*
 * A job is created only through the download and upload factories. Each takes a unique id from a
 * shared counter and records the session's remote folder at that moment. Each also sets its
 * progress total: for a download the size passed in, for an upload the local file's length. A job
 * starts out queued, and its connection options stay empty until prepare is called on them.
 */
package com.elrorio.ftpapplet.job;

import com.elrorio.filetransfer.TransferException;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.TransferTarget;
import com.elrorio.ftpapplet.DownloadTarget;

/**
 * One file in the transfer queue. A download job names the local path the remote file of the same name goes to
 * ({@link #getUploadSource()}); an upload job names the local file it sends ({@link #getTransferTarget()}).
 */
public class TransferJob {

    /**
     * The counter is shared by all jobs and guarded by the class lock; the first job gets id 1.
     */
    private static long nextId = 1;

    private long id;
    private TransferMode mode;
    private FtpAppletController controller;
    private DownloadTarget uploadSource;
    private TransferTarget transferTarget;
    private ConnectionOptions connectionOptions;
    private String remoteDirectory;
    private Progress progress = new Progress();
    private boolean queued = true;

    private TransferJob(TransferMode mode, FtpAppletController controller) {
        // The lock keeps ids unique when jobs are made on several threads.
        synchronized (TransferJob.class) {
            id = nextId++;
        }
        this.mode = mode;
        this.controller = controller;
        // The options are only created here; prepare must run before their values mean anything.
        this.connectionOptions = new ConnectionOptions(controller);
        if (controller.getTransfer() != null) {
            try {
                remoteDirectory = controller.getTransfer().getCurrentDirectory();
            } catch (TransferException e) {
                // If the folder cannot be read, the error is logged and the job is still made,
                // with a null remote folder.
                controller.getTransferPanel().log(e.getMessage());
            }
        }
    }

    /** A job that fetches the remote file named like the local path's last part into that path. */
    public static TransferJob download(FtpAppletController controller, DownloadTarget source, long size) {
        TransferJob job = new TransferJob(TransferMode.DOWNLOAD, controller);
        job.uploadSource = source;
        // The size is taken as given by the caller and is not checked.
        job.progress.setTotal(size);
        return job;
    }

    /** A job that sends the local file under its own name. */
    public static TransferJob upload(FtpAppletController controller, TransferTarget target) {
        TransferJob job = new TransferJob(TransferMode.UPLOAD, controller);
        job.transferTarget = target;
        // File.length gives 0 for a file that does not exist, so such a job's total is 0.
        job.progress.setTotal(target.getLocalFile().length());
        return job;
    }

    public long getId() {
        return id;
    }

    public TransferMode getMode() {
        return mode;
    }

    public FtpAppletController getController() {
        return controller;
    }

    public DownloadTarget getUploadSource() {
        return uploadSource;
    }

    public TransferTarget getTransferTarget() {
        return transferTarget;
    }

    /**
     * The remote folder the session was in when the job was made; the job's client enters it. Null when the job was
     * made while no session was open: the client stays where it logs in.
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public ConnectionOptions getConnectionOptions() {
        return connectionOptions;
    }

    public Progress getProgress() {
        return progress;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /** The size a job expects to move. */
    public static class Progress {

        private long total;

        public void reset() {
            // reset sets only the total back to 0.
            total = 0;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }
}
