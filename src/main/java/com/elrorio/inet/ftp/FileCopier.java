/*
 * Starts a server-to-server copy on its own thread. STOR is sent to the destination before RETR is
 * sent to the source, and any failure of either command is handed to the sync's error handler
 * together with both clients and the file name.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

/**
 * Starts a copy from one server to the other once their data connection is set up: the destination
 * stores (STOR) what the source sends (RETR).
 */
class FileCopier extends Thread {
    private final DirectorySync sync;
    private final FtpClient source;
    private final FtpClient destination;
    private final String fileName;

    FileCopier(DirectorySync sync, FtpClient source, FtpClient destination, String fileName) {
        this.sync = sync;
        this.source = source;
        this.destination = destination;
        this.fileName = fileName;
    }

    public void run() {
        try {
            // The destination receives its command first, so it is waiting to store before the
            // source is told to send.
            this.destination.sendCommand("STOR " + this.fileName);
            this.source.sendCommand("RETR " + this.fileName);
        } catch (InetException e) {
            this.sync.fireError(this.source, this.destination, this.fileName, e);
        }
    }
}
