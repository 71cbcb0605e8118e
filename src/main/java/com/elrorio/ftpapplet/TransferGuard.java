/*
 * Keeps program-wide counts of pending downloads and uploads. Callers add the number of transfers
 * they start, each finish decrements one count under the class lock, and the finish that brings
 * the total to zero logs the done message.
 */
package com.elrorio.ftpapplet;

/** Counts the downloads and uploads under way and logs when the last one is done. */
public class TransferGuard {

    private static int downloads;
    private static int uploads;

    public static synchronized void addDownloads(int count) {
        downloads += count;
    }

    public static synchronized void addUploads(int count) {
        uploads += count;
    }

    public static void downloadFinished(FtpAppletController controller) {
        synchronized (TransferGuard.class) {
            downloads--;
        }
        // Checked after the lock is released. With 2 downloads and 1 upload added, the third
        // finish reads 0 and logs the message.
        finished(controller);
    }

    public static void uploadFinished(FtpAppletController controller) {
        synchronized (TransferGuard.class) {
            uploads--;
        }
        finished(controller);
    }

    /** Downloads and uploads under way. */
    public static synchronized int getRunning() {
        return downloads + uploads;
    }

    private static void finished(FtpAppletController controller) {
        if (getRunning() == 0) {
            controller.getTransferPanel().log(controller.getText("All transfers are done."));
        }
    }
}
