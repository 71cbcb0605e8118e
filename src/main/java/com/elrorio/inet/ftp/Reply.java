/*
 * Holds one parsed FTP reply: its numeric code and its full text.
 */
package com.elrorio.inet.ftp;

/**
 * A reply of the FTP server: its three-digit code and its text, all lines of a multi-line reply.
 */
class Reply {
    private final int code;
    private final String text;

    /**
     * The code comes from the reply's last line and is not checked here.
     */
    Reply(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns the text of the reply as the server sent it, the code included; the lines of a
     * multi-line reply are joined with line feeds.
     */
    public String toString() {
        return this.text;
    }
}
