/*
 * Receives every kind of remote client event through its own method, so an implementer must handle
 * all twelve. FTP sessions report a lost connection through disconnected as well, so that method
 * cannot tell a requested close from a dropped one.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a {@link RemoteClient}, one method per kind.
 */
public interface FileTransferListener extends EventListener {

    /**
     * Called repeatedly during a transfer; the event's byte count is the total moved so far.
     */
    void progress(FileTransferProgressEvent fileTransferEvent);

    void connected(FileTransferConnectedEvent fileTransferEvent);

    void disconnected(FileTransferDisconnectedEvent fileTransferEvent);

    void upload(FileTransferUploadEvent fileTransferEvent);

    void download(FileTransferDownloadEvent fileTransferEvent);

    void commandSent(FileTransferCommandEvent fileTransferEvent);

    void responseReceived(FileTransferResponseEvent fileTransferEvent);

    void deleteDir(FileTransferDeleteDirEvent fileTransferEvent);

    void deleteFile(FileTransferDeleteFileEvent fileTransferEvent);

    void renameFile(FileTransferRenameFileEvent fileTransferEvent);

    void createDir(FileTransferCreateDirEvent fileTransferEvent);

    void changeDir(FileTransferChangeDirEvent fileTransferEvent);
}
