/*
 * Copies a stream in ASCII mode, one byte at a time. LF is turned into the target side's line end,
 * CR is dropped, and every other byte is converted between the client's encoding and the local
 * charset. Output goes through a buffer of the client's size. Progress is reported after each
 * read, and the loop stops once the client is aborted.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * ASCII transfers: lines end in CR LF on the wire and in the local line separator on this side; with an
 * encoding set on the client, each byte is converted between it and the local charset.
 */
class AsciiTransferMode extends TransferMode {

    AsciiTransferMode(FtpClient client) {
        super(client);
    }

    int getType() {
        return FtpClient.MODE_ASCII;
    }

    long copy(InputStream in, OutputStream out, String name, int direction, long totalSize, long offset)
            throws InetException {
        // Direction 1 is a download. Any other value is treated as an upload.
        boolean download = direction == 1;
        String remoteSet = this.client.getEncoding();
        String localSet = Charset.defaultCharset().name();
        int size = FtpClient.accessBufferSize(this.client);
        // The line end is converted with the default charset. A download gets the local separator
        // and an upload gets CR LF.
        byte[] lineEnd = (download ? System.lineSeparator() : "\r\n").getBytes();
        byte[] buffer = new byte[size];
        OutputStream lines = new BufferedOutputStream(out, size);
        long count = 0L;
        try {
            int read;
            // The abort flag is checked before each read. An abort stops the loop, flushes the
            // output and returns the count so far.
            while (!FtpClient.accessAborted(this.client) && (read = in.read(buffer)) != -1) {
                for (int index = 0; index < read; index++) {
                    // Masking gives a value in 0 to 255, so bytes above 127 are not negative.
                    int b = buffer[index] & 0xff;
                    // Since CR is dropped and LF is replaced, "a\r\nb" downloaded where the
                    // separator is "\n" becomes "a\nb", and a lone CR disappears.
                    if (b == '\n') {
                        lines.write(lineEnd);
                    } else if (b != '\r') {
                        lines.write(download ? FtpClient.accessEncodedByte(b, remoteSet, localSet)
                                : FtpClient.accessEncodedByte(b, localSet, remoteSet));
                    }
                }
                // Counts input bytes, so the count and the progress measure the source, not the
                // converted output.
                count += read;
                // The offset is added so that progress of a resumed transfer counts from the start
                // of the file.
                this.progress(name, direction, offset + count, totalSize);
            }
            // Flushed but not closed: the caller still owns out.
            lines.flush();
            return count;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        }
    }
}
