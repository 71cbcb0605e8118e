/*
 * Chooses ASCII or binary transfer for each file from the MIME type of its name, and hands the
 * copy to the chosen mode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimetypesFileTypeMap;

/**
 * Chooses the transfer per file: ASCII for the files whose MIME type is text, binary for the others.
 */
class AutoTransferMode extends TransferMode {
    private final TransferMode text;
    private final TransferMode binary;

    AutoTransferMode(FtpClient client) {
        // Both modes are built once and reused for every file.
        super(client);
        this.text = new AsciiTransferMode(client);
        this.binary = new BinaryTransferMode(client);
    }

    int getType() {
        return FtpClient.MODE_AUTO;
    }

    long copy(InputStream in, OutputStream out, String name, int direction, long totalSize, long offset)
            throws InetException {
        // The type comes from the file name's extension. An unknown extension gets the map's
        // default, application/octet-stream, and so goes binary.
        boolean isText = new MimetypesFileTypeMap().getContentType(name).startsWith("text/");
        return (isText ? this.text : this.binary).copy(in, out, name, direction, totalSize, offset);
    }
}
