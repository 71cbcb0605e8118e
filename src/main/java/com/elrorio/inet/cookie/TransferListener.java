/*
 * The callbacks for a copy between two servers: one at the start, then either finished or failed.
 */
package com.elrorio.inet.cookie;

import java.util.EventListener;

/**
 * Receives the events of a copy from one FTP server to another.
 */
public interface TransferListener extends EventListener {

	void transferStarted(TransferStartEvent event);

	void transferFinished(TransferEndEvent event);

	void transferFailed(TransferErrorEvent event);
}
