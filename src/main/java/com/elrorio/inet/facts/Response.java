/*
 * A parsed HTTP reply. The headers and body are parsed by MimeEntity, while the status code and
 * message come in through setters.
 */
package com.elrorio.inet.facts;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;

/**
 * The reply to an HTTP request: the status code and message of its first line,
 * and the headers and body that follow it.
 */
public class Response extends MimeEntity {

    /**
     * The data given to the constructor has no status line, so the code stays -1 until
     * setReplyCode is called.
     */
    private int replyCode = -1;
    private String replyMessage;

    /**
     * @param data the reply after its status line: headers, an empty line and the body
     */
    public Response(byte[] data) throws HeaderException {
        // The superclass parses the headers, the empty line and the body from the data.
        super(data);
    }

    public int getReplyCode() {
        return replyCode;
    }

    public void setReplyCode(int code) {
        replyCode = code;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String message) {
        replyMessage = message;
    }

    /**
     * Returns the body of the reply.
     */
    public byte[] getData() throws HeaderException {
        // Delegates to MimeEntity's getBytes and only adds a name that reads as an HTTP body.
        return getBytes();
    }
}
