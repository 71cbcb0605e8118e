/*
 * Runs as a thread that uploads a list of local files over its own connection, which is built from
 * a copy of a client's settings. For each file it works out the directory relative to mainDir,
 * changes into the matching remote directory, uploads under the temporary suffix and, if asked,
 * verifies the checksum. The loop ends when the list is done, after shutdown or stopTransfer, or
 * once the outer client is aborted. An error ends the worker and is logged to the outer client's
 * log stream, and the connection is always closed.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.FileUtil;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Uploads its share of the files of a local tree over a connection of its own.
 */
class UploadWorker extends Thread {
    private final FtpClient outer;
    private final FtpClient connection;
    private final PrintStream log;
    private final String tmpSuffix;
    private final Vector files;
    private final String remoteDir;
    private final File mainDir;
    private final boolean verify;
    /**
     * Cleared in finally after disconnect, so isRunning turns false only once the connection is
     * closed.
     */
    private volatile boolean running = true;
    /**
     * Volatile because shutdown and stopTransfer set it from another thread while run reads it
     * between files.
     */
    private volatile boolean stopped = false;

    /**
     * @param client the client whose settings the worker's connection takes
     * @param tmpSuffix the suffix of the temporary name a file is stored under before it is renamed; none if null
     * @param files the local paths of the files, under <code>mainDir</code>
     * @param remoteDir the remote directory that stands for <code>mainDir</code>; its sub-directories exist
     */
    UploadWorker(FtpClient outer, FtpClient client, String tmpSuffix, Vector files, String remoteDir, File mainDir,
            boolean verify) {
        this.outer = outer;
        // taken here: the caller holds the clients' locks while the worker runs
        this.connection = DownloadWorker.copySettings(client);
        this.log = outer.getLogStream();
        this.tmpSuffix = tmpSuffix;
        this.files = files;
        this.remoteDir = remoteDir;
        this.mainDir = mainDir;
        this.verify = verify;
    }

    public void run() {
        try {
            this.connection.connect();
            for (int index = 0; index < this.files.size() && !this.stopped && !this.outer.isAborted(); index++) {
                File file = new File(this.files.elementAt(index).toString());
                String dir = FileUtil.relativeDirectory(this.mainDir, file);
                // Files that sit directly in mainDir go to remoteDir. Otherwise the local
                // separators become slashes; for example, a relative a\b on Windows gives
                // remoteDir/a/b.
                String target = dir == null || dir.length() == 0 ? this.remoteDir
                        : join(this.remoteDir, dir.replace(File.separatorChar, '/'));
                this.connection.changeDirectory(target);
                this.connection.uploadFileAs(this.tmpSuffix, file);
                // The check uses the file's final remote name, target plus the file name.
                if (this.verify && !this.connection.verifyFile(file, join(target, file.getName()))) {
                    throw new InetException("Checksum differs: " + file);
                }
            }
        } catch (Exception e) {
            // Once a stop was asked for, an error may come from the break-off itself, so it is not
            // logged. The first error still ends the loop and leaves the remaining files.
            if (!this.stopped) {
                this.log.println(e.getMessage());
            }
        } finally {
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
        this.connection.abortTransfers();
    }

    private static String join(String dir, String name) {
        // Adds a slash only when dir lacks one: join("/a", "b") and join("/a/", "b") both give
        // /a/b.
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
