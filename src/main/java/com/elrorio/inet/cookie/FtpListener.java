/*
 * Declares one callback per event class. Each event's accept picks exactly one of them, so an
 * implementation must provide all twelve even if it ignores most.
 */
package com.elrorio.inet.cookie;

import java.util.EventListener;

/**
 * Receives the events of an FTP client.
 */
public interface FtpListener extends EventListener {

	void connected(ConnectedEvent event);

	void disconnected(DisconnectedEvent event);

	void connectionLost(ConnectionLostEvent event);

	void directoryChanged(ChangeDirectoryEvent event);

	void listed(ListingEvent event);

	void commandSent(CommandEvent event);

	void directoryCreated(CreateDirectoryEvent event);

	void directoryDeleted(DeleteDirectoryEvent event);

	void fileDeleted(DeleteFileEvent event);

	void renamed(RenameEvent event);

	void downloaded(DownloadEvent event);

	void uploaded(UploadEvent event);
}
