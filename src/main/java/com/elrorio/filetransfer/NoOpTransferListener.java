/*
 * Ignores every transfer event; it serves callers that need a TransferListener but track no
 * progress.
 */
package com.elrorio.filetransfer;

public class NoOpTransferListener implements TransferListener {
    public void onEvent(TransferEvent transferEvent) {
        // no-op
    }
}
