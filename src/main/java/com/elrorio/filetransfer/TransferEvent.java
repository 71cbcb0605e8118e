/*
 * Base event type whose source is the client that raised it.
 */
package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Base of the events a remote client fires; the source is the client.
 */
public class TransferEvent extends EventObject {

    public TransferEvent(Object source) {
        super(source);
    }
}
