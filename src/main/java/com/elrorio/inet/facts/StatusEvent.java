/*
 * An event carrying a status text from a client, such as the URL it connected for.
 */
package com.elrorio.inet.facts;

import java.util.EventObject;

/**
 * Tells the status of a client, such as the URL it connected for.
 */
public class StatusEvent extends EventObject {

    /**
     * Set only in the constructor, so it never changes after construction.
     */
    private String status;

    public StatusEvent(Object source, String status) {
        super(source);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
