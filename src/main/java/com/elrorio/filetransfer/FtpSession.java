/*
 * Wraps one FtpClient and turns its calls, failures and events into the RemoteClient contract. The
 * constructor registers a relay for client events and a handler for transfer progress, so
 * listeners are served from the first connect on. connect copies the session's settings into the
 * client at that moment, so settings must be made first; settings changed later only take effect
 * on the next connect. Every InetException is rethrown as a TransferException with the same
 * message and cause. The relay also keeps the session's directory field up to date on each
 * directory change.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.cookie.ChangeDirectoryEvent;
import com.elrorio.inet.cookie.CommandEvent;
import com.elrorio.inet.cookie.ConnectedEvent;
import com.elrorio.inet.cookie.ConnectionLostEvent;
import com.elrorio.inet.cookie.CreateDirectoryEvent;
import com.elrorio.inet.cookie.DeleteDirectoryEvent;
import com.elrorio.inet.cookie.DeleteFileEvent;
import com.elrorio.inet.cookie.DisconnectedEvent;
import com.elrorio.inet.cookie.DownloadEvent;
import com.elrorio.inet.cookie.FileEntry;
import com.elrorio.inet.cookie.FtpListener;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.cookie.ListingEvent;
import com.elrorio.inet.cookie.RenameEvent;
import com.elrorio.inet.cookie.UploadEvent;
import com.elrorio.inet.ftp.ClientHandler;
import com.elrorio.inet.ftp.FtpClient;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What {@link FtpTransfer} and {@link FtpsTransfer} share: a {@link RemoteClient}
 * over an {@link FtpClient}, whose events and progress it hands on as
 * FileTransfer*Events.
 */
abstract class FtpSession extends TransferSession {

    /**
     * One client for the life of the session; it is package-private so the FTP and FTPS subclasses
     * can configure it directly, for instance with a session factory or extended passive mode.
     */
    final FtpClient ftp = new FtpClient();

    FtpSession() {
        // The relay is registered before any connect, so events from the first connection already
        // reach the session's listeners.
        ftp.addListener(new Relay());
        ftp.setHandler(new ClientHandler() {
            // Direction and total are dropped; only the running byte count reaches the listeners.
            public void transferProgress(String name, int direction, long bytes, long total) {
                // A single event is built per callback and shared by every listener, unlike the
                // relay, which builds a new event per listener.
                final FileTransferProgressEvent event = new FileTransferProgressEvent(FtpSession.this, bytes);
                notifyListeners(listener -> listener.progress(event));
            }
        });
    }

    /** Whether the data connections find their own way (see {@link FtpClient#setAutoDetect(boolean)}). */
    public void setAutoDetect(boolean autoDetect) {
        ftp.setAutoDetect(autoDetect);
    }

    public void connect() throws TransferException {
        // Unset settings leave the client's own defaults in place: a null name or password is
        // skipped, and a port of zero or less keeps the client's port.
        if (hostname != null) {
            ftp.setHost(hostname);
        }
        if (port > 0) {
            ftp.setPort(port);
        }
        if (username != null) {
            ftp.setAccount(username);
        }
        if (password != null) {
            ftp.setLoginPassword(password);
        }
        // Passive mode is always copied, because a boolean has no unset value.
        ftp.setPassive(passive);
        if (timeout > 0) {
            // The cast keeps the low 32 bits, so timeouts up to Integer.MAX_VALUE milliseconds
            // pass through unchanged.
            ftp.setTimeout((int) timeout);
        }
        // Proxy credentials are passed even when null once a proxy host is set, while the proxy
        // type is applied only when one was given.
        if (firewallHost != null) {
            ftp.setProxy(firewallHost, firewallPort);
            ftp.setProxyCredentials(firewallUsername, firewallPassword);
            if (firewallType != null) {
                ftp.setProxyType(firewallType);
            }
        }
        if (encoding != null) {
            ftp.setEncoding(encoding);
        }
        try {
            ftp.connect();
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public boolean isConnected() {
        return ftp.checkConnection();
    }

    public void disconnect() {
        ftp.disconnect();
    }

    public void setAutoReconnect(boolean autoReconnect) {
        ftp.setAutoRetry(autoReconnect);
    }

    public void setAscii() throws TransferException {
        try {
            ftp.setAscii();
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void setBinary() throws TransferException {
        try {
            ftp.setBinary();
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void setTransferType(String transferType) throws TransferException {
        try {
            ftp.setRemoteMode(transferType);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void abortTransfer() {
        ftp.abortTransfers();
    }

    public boolean isAborted() {
        return ftp.isAborted();
    }

    public PrintStream getDebugStream() {
        // Returns null when the client is not logging, which is what RemoteClient promises when no
        // protocol log exists.
        return ftp.isLogging() ? ftp.getLogStream() : null;
    }

    @Override
    public void setLocalDir(File localDir) {
        // The session's own field is updated first, so it and the client's local directory agree
        // after the call.
        super.setLocalDir(localDir);
        ftp.setLocalDirectory(localDir);
    }

    public String getCurrentDirectory() throws TransferException {
        try {
            return ftp.readPath();
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /**
     * A reply code of 400 or more after the failure, such as 550, means the server refused the
     * directory, and the method returns false. Any failure that leaves a lower code is thrown as a
     * TransferException.
     */
    public boolean changeDirectory(String path) throws TransferException {
        try {
            ftp.changeDirectory(path);
            return true;
        } catch (InetException e) {
            // the server answered, but refused the directory
            if (ftp.getReplyCode() >= 400) {
                return false;
            }
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void returnToParent() throws TransferException {
        try {
            ftp.changeToParent();
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public Enumeration listEntries() throws TransferException {
        // The whole listing is gathered before returning, so a failure partway through discards
        // the entries read so far, and the returned enumeration is independent of the client.
        Vector<RemoteFile> files = new Vector<RemoteFile>();
        try {
            Enumeration entries = ftp.listCurrent();
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry) entries.nextElement();
                // In a Unix style permission string, index 1 is the owner read flag and index 2
                // the owner write flag, so "-r--r--r--" gives readable true and writable false.
                String permissions = entry.getPermissions();
                files.add(new RemoteFile(entry.getFilename(), entry.getUser(), entry.isDirectory(), entry.isLink(),
                    entry.getSize(), entry.getLastModified(), permits(permissions, 1, 'r'), permits(permissions, 2, 'w')));
            }
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
        return files.elements();
    }

    // a permission the listing does not show is taken as given
    private static boolean permits(String permissions, int index, char flag) {
        // An example: "d" has length 1, so both index 1 and index 2 count as permitted.
        return permissions == null || permissions.length() <= index || permissions.charAt(index) == flag;
    }

    public long getFileSize(String remoteName) throws TransferException {
        try {
            return ftp.getFileSize(remoteName);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /**
     * The size is not used, and the remote name doubles as the local file name.
     */
    public void getFile(String remoteName, long size) throws TransferException {
        try {
            ftp.downloadFile(remoteName, remoteName);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /**
     * The size is not used; the client uploads the file under the given remote name.
     */
    public void putFile(File localFile, String remoteName, long size) throws TransferException {
        try {
            ftp.uploadFileAs(localFile, remoteName);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void renameFile(String from, String to) throws TransferException {
        try {
            ftp.rename(from, to);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void deleteDirectory(String name, boolean recursive) throws TransferException {
        try {
            ftp.removeDirectory(name, recursive);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void makeDirectory(String name) throws TransferException {
        try {
            ftp.makeRemoteDirectory(name);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void removeFile(String name) throws TransferException {
        try {
            ftp.deleteFile(name);
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Hands the events of the FTP client on to the listeners of this session. */
    private class Relay implements FtpListener {

        public void connected(ConnectedEvent event) {
            notifyListeners(listener -> listener.connected(new FileTransferConnectedEvent(FtpSession.this)));
        }

        public void disconnected(DisconnectedEvent event) {
            notifyListeners(listener -> listener.disconnected(new FileTransferDisconnectedEvent(FtpSession.this)));
        }

        public void connectionLost(ConnectionLostEvent event) {
            // A lost connection is reported exactly like a requested disconnect.
            notifyListeners(listener -> listener.disconnected(new FileTransferDisconnectedEvent(FtpSession.this)));
        }

        public void directoryChanged(ChangeDirectoryEvent event) {
            // The directory is stored before the listeners run, so they already see the new value
            // when they read it.
            directory = event.getDirectory();
            notifyListeners(listener -> listener.changeDir(new FileTransferChangeDirEvent(FtpSession.this)));
        }

        public void listed(ListingEvent event) {
            // a listing has no event of its own here
        }

        public void commandSent(CommandEvent event) {
            notifyListeners(listener -> listener.commandSent(new FileTransferCommandEvent(FtpSession.this)));
        }

        public void directoryCreated(CreateDirectoryEvent event) {
            notifyListeners(listener -> listener.createDir(new FileTransferCreateDirEvent(FtpSession.this)));
        }

        public void directoryDeleted(DeleteDirectoryEvent event) {
            notifyListeners(listener -> listener.deleteDir(new FileTransferDeleteDirEvent(FtpSession.this)));
        }

        public void fileDeleted(DeleteFileEvent event) {
            notifyListeners(listener -> listener.deleteFile(new FileTransferDeleteFileEvent(FtpSession.this)));
        }

        public void renamed(RenameEvent event) {
            notifyListeners(listener -> listener.renameFile(new FileTransferRenameFileEvent(FtpSession.this)));
        }

        public void downloaded(DownloadEvent event) {
            notifyListeners(listener -> listener.download(new FileTransferDownloadEvent(FtpSession.this)));
        }

        public void uploaded(UploadEvent event) {
            notifyListeners(listener -> listener.upload(new FileTransferUploadEvent(FtpSession.this)));
        }
    }
}
