/*
 * Base of the transfer strategies: a subclass reports its type and copies bytes between a data
 * stream and a local stream. It calls progress as data moves, so the client's handler, if set,
 * sees how far the transfer has got.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of a file between a data connection and a local stream, as the transfer type of
 * an {@link FtpClient} says; stops early once the client is aborted.
 */
abstract class TransferMode {
    /**
     * The client whose handler receives the progress reports.
     */
    protected final FtpClient client;

    TransferMode(FtpClient client) {
        this.client = client;
    }

    /**
     * Returns {@link FtpClient#MODE_ASCII} (ASCII), {@link FtpClient#MODE_BINARY} (binary) or
     * {@link FtpClient#MODE_AUTO} (chosen per file).
     */
    abstract int getType();

    /**
     * Copies <code>in</code> to <code>out</code> and flushes <code>out</code>.
     *
     * @param direction 1 for a download, 0 for an upload
     * @param offset the restart point of the transfer
     * @return the number of bytes read from <code>in</code>
     */
    abstract long copy(InputStream in, OutputStream out, String name, int direction, long totalSize, long offset)
            throws InetException;

    protected void progress(String name, int direction, long bytes, long totalSize) {
        // The handler is read once into a local, so a handler cleared between the check and the
        // call is never used; null means nobody listens.
        ClientHandler handler = this.client.handler;
        if (handler != null) {
            handler.transferProgress(name, direction, bytes, totalSize);
        }
    }
}
