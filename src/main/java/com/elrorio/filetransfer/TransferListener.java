/*
 * Single callback through which listeners receive every transfer event.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives every transfer event through one method.
 */
public interface TransferListener extends EventListener {

    void onEvent(TransferEvent transferEvent);
}
