/*
 * Reports a non-OK SFTP status as an IOException and keeps the numeric code for callers that
 * branch on it.
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request the server answered with a status other than OK.
 */
public class SftpException extends IOException {
    private final int code;

    public SftpException(String message, int code) {
        // SftpClient passes the path as message, so ("/tmp/x", 2) gives "/tmp/x (SFTP status 2)".
        super(message + " (SFTP status " + code + ")");
        this.code = code;
    }

    /**
     * @return the status code, one of the SSH_FX_ constants of
     *         {@link com.elrorio.inet.sftp.packets.SshFxpStatus}
     */
    public int getCode() {
        return code;
    }
}
