/*
 * Reports a job's transfer progress as bytes moved out of a total, with the path and the job's
 * status message.
 */
package com.elrorio.ftpapplet.job;

/** How far a job's transfer has come: bytes moved of the total. */
public class ProgressMessage {

    private long total;
    private long bytes;
    private String path;
    private StatusMessage status;

    public ProgressMessage(long total, long bytes, String path, StatusMessage status) {
        this.total = total;
        this.bytes = bytes;
        this.path = path;
        this.status = status;
    }

    public long getTotal() {
        return total;
    }

    public long getBytes() {
        return bytes;
    }

    public String getPath() {
        return path;
    }

    public StatusMessage getStatus() {
        return status;
    }

    /** Percent done, 0 to 100; 0 while the total is not known. */
    public int getPercent() {
        // Multiplying before dividing keeps whole-number precision: 50 of 200 bytes gives 25. Byte
        // counts past the total are capped at 100, and a total of 0 returns 0 instead of dividing
        // by zero.
        return total <= 0 ? 0 : (int) Math.min(100, bytes * 100 / total);
    }
}
