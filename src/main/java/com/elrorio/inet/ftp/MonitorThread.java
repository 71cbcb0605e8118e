/*
 * Polls both clients' last reply codes every 50 ms until each shows a preliminary reply (1xx). It
 * then reads the destination's completion reply before the source's. A negative code on either
 * side, or passing the deadline, ends the thread silently. A negative completion reply goes to the
 * sync's error handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

/**
 * Waits for a copy from one server to the other to end: once both servers have begun it, reads the
 * reply each sends at its end. Gives up when the copy has not begun within the source's timeout.
 */
class MonitorThread extends Thread {
    private final DirectorySync sync;
    private final FtpClient source;
    private final FtpClient destination;
    private final String fileName;

    MonitorThread(DirectorySync sync, FtpClient source, FtpClient destination, String fileName) {
        this.sync = sync;
        this.source = source;
        this.destination = destination;
        this.fileName = fileName;
    }

    public void run() {
        // The deadline uses the source's timeout only. For example, a timeout of 30000 ms gives up
        // 30 seconds after the thread starts.
        long deadline = System.currentTimeMillis() + this.source.getTimeoutValue();
        try {
            // The loop keeps waiting while either side has not yet reached a 1xx reply.
            while (!begun(this.destination) || !begun(this.source)) {
                if (failed(this.destination) || failed(this.source) || System.currentTimeMillis() > deadline) {
                    return;
                }
                Thread.sleep(50L);
            }
            // readReply throws on 4xx or 5xx, so a copy that fails at either end is reported
            // through fireError.
            this.destination.readReply();
            this.source.readReply();
        } catch (InetException e) {
            this.sync.fireError(this.source, this.destination, this.fileName, e);
        } catch (InterruptedException e) {
            // stop waiting
        }
    }

    // the last reply is the preliminary one of the transfer
    private static boolean begun(FtpClient client) {
        int code = client.getReplyCode();
        return code >= 100 && code < 200;
    }

    private static boolean failed(FtpClient client) {
        // Any 4xx or 5xx code counts as failed, including one left over from an earlier command.
        return client.getReplyCode() >= 400;
    }
}
