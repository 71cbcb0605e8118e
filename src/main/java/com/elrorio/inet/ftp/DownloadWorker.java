/*
 * Downloads part of a remote tree as one thread of a parallel transfer, over a client of its own
 * built from another client's settings. For each remote path, the thread recreates the path's
 * directory under the local root, points its client there and downloads the file, checking it
 * afterwards if asked. Two volatile flags coordinate with the owning thread: stopped is set from
 * outside and checked between files, and running is cleared once the connection is closed. The
 * outer client's abort flag also ends the loop, and the first error ends the worker's whole share.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.FileUtil;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Downloads its share of the files of a remote tree over a connection of its own.
 */
class DownloadWorker extends Thread {
    private final FtpClient outer;
    private final FtpClient connection;
    private final PrintStream log;
    private final Vector files;
    private final boolean verify;
    private final String remoteDir;
    private final File localDir;
    /**
     * Cleared only in the finally block of run, so a false value means the worker's connection has
     * been disconnected.
     */
    private volatile boolean running = true;
    private volatile boolean stopped = false;

    /**
     * @param client the client whose settings the worker's connection takes
     * @param files the remote paths of the files, under <code>remoteDir</code>
     * @param localDir the local directory that stands for <code>remoteDir</code>
     */
    DownloadWorker(FtpClient outer, FtpClient client, Vector files, boolean verify, String remoteDir, File localDir) {
        this.outer = outer;
        // taken here: the caller holds the clients' locks while the worker runs
        this.connection = copySettings(client);
        this.log = outer.getLogStream();
        this.files = files;
        this.verify = verify;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
    }

    public void run() {
        try {
            this.connection.connect();
            // The loop checks the stop flags only before each file, so a file already started is
            // finished unless stopTransfer breaks it off.
            for (int index = 0; index < this.files.size() && !this.stopped && !this.outer.isAborted(); index++) {
                String path = this.files.elementAt(index).toString();
                File remote = new File(path);
                String dir = FileUtil.relativeDirectory(new File(this.remoteDir), remote);
                // A null relative directory puts the file in localDir itself.
                File local = new File(this.localDir, dir == null ? "" : dir);
                // The result of mkdirs is ignored. If the directory can't be made, the download
                // fails and the error ends the worker.
                local.mkdirs();
                this.connection.setLocalDirectory(local);
                File file = this.connection.downloadFile(remote.getName(), path);
                if (this.verify && !this.connection.verifyFile(file, path)) {
                    // A checksum mismatch is handled like any other failure: it is logged, and the
                    // remaining files of this worker are skipped.
                    throw new InetException("Checksum differs: " + path);
                }
            }
        } catch (Exception e) {
            // Errors are not logged after a stop request, because an abort breaks the transfer on
            // purpose.
            if (!this.stopped) {
                this.log.println(e.getMessage());
            }
        } finally {
            // Runs on success, on error and after a stop, so the connection is always closed and
            // running is cleared last.
            this.connection.disconnect();
            this.running = false;
        }
    }

    boolean isRunning() {
        return this.running;
    }

    /**
     * Stops the worker after the file it is transferring.
     */
    void shutdown() {
        this.stopped = true;
    }

    /**
     * Stops the worker and breaks off the file it is transferring.
     */
    void stopTransfer() {
        this.stopped = true;
        // Aborting the connection's transfers makes downloadFile end early. The stopped flag, set
        // first, keeps the resulting error out of the log.
        this.connection.abortTransfers();
    }

    /**
     * Returns a client, not connected, with the connection settings of <code>template</code>.
     */
    static FtpClient copySettings(FtpClient template) {
        FtpClient copy = new FtpClient(template.getHost(), template.getAccount(), template.getPassword(),
                template.getPort());
        // The auth field is copied directly because no setter is used for it here. Every other
        // setting goes through its setter.
        copy.auth = template.auth;
        copy.setPath(template.getPath());
        copy.setSessionFactory(template.getSessionFactory());
        copy.setSslContext(template.getSslContext());
        copy.setCipherSuites(template.getCipherSuites());
        copy.setProtocol(template.getProtocol());
        copy.setProxy(template.getProxyHost(), template.getProxyPort());
        copy.setProxyCredentials(template.getProxyUser(), template.getProxyPassword());
        copy.setProxyType(template.getProxyType());
        copy.setTimeout(template.getTimeoutValue());
        copy.setPassive(template.isPassive());
        copy.setEncoding(template.getEncoding());
        copy.setListeners(template.getListeners());
        return copy;
    }
}
