/*
 * An event carrying the text message a client sends when it ends a request.
 */
package com.elrorio.inet.facts;

import java.util.EventObject;

/**
 * Carries the message a client sends when it ends a request.
 */
public class MessageEvent extends EventObject {

    /**
     * Set only in the constructor, so it never changes after construction.
     */
    private String message;

    public MessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
