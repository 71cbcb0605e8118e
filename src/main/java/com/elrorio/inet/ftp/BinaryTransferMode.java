/*
 * Copies a transfer's bytes unchanged from one stream to the other in buffers sized by the client,
 * and reports progress after each buffer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary transfers: the bytes go through unchanged.
 */
class BinaryTransferMode extends TransferMode {

    BinaryTransferMode(FtpClient client) {
        super(client);
    }

    int getType() {
        return FtpClient.MODE_BINARY;
    }

    long copy(InputStream in, OutputStream out, String name, int direction, long totalSize, long offset)
            throws InetException {
        byte[] buffer = new byte[FtpClient.accessBufferSize(this.client)];
        long count = 0L;
        try {
            int read;
            // The abort flag is checked before each read, so an abort stops the copy at a buffer
            // boundary without an error. The count returned leaves out the offset.
            while (!FtpClient.accessAborted(this.client) && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                // Progress counts from the restart point. For example, with an offset of 1000 and
                // 4096 bytes copied, the handler is told 5096.
                this.progress(name, direction, offset + count, totalSize);
            }
            out.flush();
            return count;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        }
    }
}
