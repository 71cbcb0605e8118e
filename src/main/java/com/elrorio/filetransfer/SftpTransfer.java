/*
 * Runs the SFTP session's lifecycle. connect builds the transport, logs in, opens the channel,
 * starts the subsystem, then creates and initialises the SftpClient, so transport, channel and
 * sftp are set together and cleared together on failure or disconnect. client() guards every
 * operation and throws when not connected. Names are resolved against the directory field, which
 * starts as the server's real path of "." and changes only through changeDirectory. Each operation
 * fires its listener event only after the remote call succeeds. A failure throws instead, and no
 * event is sent.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.KeyboardInteractiveRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordRequest;
import com.elrorio.inet.ssh.authentication.requests.PublicKeyRequest;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.ssh.util.keyreader.sshcom.SSHComFormat;
import com.elrorio.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.LongConsumer;

/**
 * {@link RemoteClient} over SFTP: an SSH transport, logged in, with a session
 * channel that runs the "sftp" subsystem.
 *
 * <p>The SSH options of the session (cipher, compression and key exchange) are
 * the preferred algorithms of the transport; a key file (ssh.com format) and its
 * password give a public key login before the password ones. SFTP has no
 * remote current directory: the session keeps it and resolves relative names
 * against it. In ASCII mode the line ends of a text are converted: to the line
 * ending set for the server when uploading, to the local one when
 * downloading.</p>
 */
public class SftpTransfer extends TransferSession {

    /**
     * Used whenever the port setting is zero or less.
     */
    public static final int DEFAULT_PORT = 22;
    private static final String SUBSYSTEM = "sftp";
    /**
     * Used for the SFTP client when no encoding was set.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String SEPARATOR = "/";

    private TransportClient transport;
    private SessionChannel channel;
    private SftpClient sftp;
    /**
     * Applied only to uploads; downloads convert to the local platform separator.
     */
    private String lineEnding = "\n";
    private boolean ascii;
    /**
     * Volatile, so a flag set by abortTransfer from another thread is seen by isAborted.
     */
    private volatile boolean aborted;

    /** The line ending of text files on the server, used in ASCII mode. */
    public void setLineEnding(String lineEnding) {
        this.lineEnding = lineEnding;
    }

    public void connect() throws TransferException {
        try {
            TransportConfiguration configuration = createConfiguration();
            // The preferences go into the algorithm factory before the transport is built from the
            // configuration.
            AlgorithmFactory factory = configuration.getAlgorithmFactory();
            if (getCipher() != null) {
                factory.setPrefferedCipher(getCipher());
            }
            if (getCompression() != null) {
                factory.setPrefferedCompression(getCompression());
            }
            if (getKeyExchange() != null) {
                factory.setPrefferedKeyExchange(getKeyExchange());
            }
            KeyPair keyPair = null;
            if (StringUtil.isNotEmpty(getKeyFile())) {
                // The key pair is read before any network connection, so an unreadable key file
                // fails before the host is contacted.
                keyPair = SSHComFormat.readKeyPair(new File(getKeyFile()), getKeyPassword());
            }
            transport = new TransportClient(configuration);
            // A port of zero or less falls back to 22.
            transport.connect(hostname, port > 0 ? port : DEFAULT_PORT);
            // The public key request is offered only when a key pair was actually read.
            transport.login(new User(username, password, keyPair), createRequests(keyPair != null));
            channel = new SessionChannel(transport);
            channel.open();
            channel.startSubsystem(SUBSYSTEM);
            sftp = new SftpClient(channel.getInputStream(), channel.getOutputStream(),
                encoding != null ? encoding : DEFAULT_ENCODING);
            sftp.init();
            // The server's real path of "." becomes the starting directory, which later relative
            // names are resolved against.
            directory = sftp.realpath(".");
        } catch (Exception e) {
            // Any failure tears down a transport that was already connected and clears all three
            // fields, so isConnected is false and client() throws afterwards.
            if (transport != null) {
                transport.disconnect();
            }
            transport = null;
            channel = null;
            sftp = null;
            throw new TransferException(e.getMessage(), e);
        }
        // Fired only after every connect step has succeeded.
        notifyListeners(listener -> listener.connected(new FileTransferConnectedEvent(this)));
    }

    /**
     * The transport settings the SSH options are applied to.
     */
    protected TransportConfiguration createConfiguration() {
        return new TransportConfiguration();
    }

    /**
     * The login requests, tried in their order.
     * @param publicKey whether the user has a key pair
     */
    protected AuthenticationRequest[] createRequests(boolean publicKey) {
        // Requests go in the order public key, password, keyboard-interactive; without a key pair,
        // only the last two are sent.
        List<AuthenticationRequest> requests = new ArrayList<AuthenticationRequest>();
        if (publicKey) {
            requests.add(new PublicKeyRequest());
        }
        requests.add(new PasswordRequest());
        requests.add(new KeyboardInteractiveRequest());
        return requests.toArray(new AuthenticationRequest[0]);
    }

    public boolean isConnected() {
        // The transport must be alive and the channel open, so a live transport whose channel has
        // closed counts as not connected.
        return transport != null && transport.isConnected() && channel.isOpen();
    }

    public void disconnect() {
        // Disconnecting while not connected does nothing and fires no event.
        if (transport == null) {
            return;
        }
        try {
            // The SFTP client closes first, then the channel, and the transport last.
            sftp.close();
            channel.close();
        } catch (IOException e) {
            // the transport goes anyway
        }
        transport.disconnect();
        transport = null;
        channel = null;
        sftp = null;
        // Sent even when closing the client or the channel failed.
        notifyListeners(listener -> listener.disconnected(new FileTransferDisconnectedEvent(this)));
    }

    /** An SFTP session does not reconnect by itself. */
    public void setAutoReconnect(boolean autoReconnect) {
    }

    public void setAscii() {
        ascii = true;
    }

    public void setBinary() {
        ascii = false;
    }

    /** SFTP has no transfer types of its own: ASCII and binary are set with {@link #setAscii()} and {@link #setBinary()}. */
    public void setTransferType(String transferType) {
    }

    public void abortTransfer() {
        // The flag is set first, so isAborted reports true even when no client exists yet.
        aborted = true;
        // A local copy means a concurrent disconnect that clears the field cannot cause a null
        // dereference between the check and the call.
        SftpClient client = sftp;
        if (client != null) {
            client.abort();
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    public PrintStream getDebugStream() {
        return null;
    }

    public String getCurrentDirectory() throws TransferException {
        // Called only so that an unconnected session throws; the directory is answered from the
        // stored value, without a server round trip.
        client();
        return directory;
    }

    public boolean changeDirectory(String path) throws TransferException {
        SftpClient client = client();
        try {
            // realpath gives the server's canonical path, so from "/home/u" the path ".." resolves
            // to "/home/u/..", which the server makes "/home". An SftpException, meaning a refusal
            // or a missing path, returns false, and so does a target that is not a directory;
            // other I/O errors are thrown.
            String target = client.realpath(resolve(path));
            if (!client.stat(target).isDirectory()) {
                return false;
            }
            directory = target;
        } catch (SftpException e) {
            return false;
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.changeDir(new FileTransferChangeDirEvent(this)));
        return true;
    }

    public void returnToParent() throws TransferException {
        // The boolean result is dropped, so at the root, or on a refusal, nothing changes and
        // nothing is thrown.
        changeDirectory("..");
    }

    public Enumeration listEntries() throws TransferException {
        Vector<RemoteFile> files = new Vector<RemoteFile>();
        try {
            Iterator entries = client().listDirectory(directory).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String name = (String) entry.getKey();
                SftpFileAttributes attrs = (SftpFileAttributes) entry.getValue();
                // The self and parent entries are left out, as the FTP listing does not include
                // them.
                if (name.equals(".") || name.equals("..")) {
                    continue;
                }
                int flags = attrs.getFlags();
                // The owner is the numeric uid as text, and null when the attributes carry no uid
                // or gid.
                String owner = (flags & SftpFileAttributes.SSH_FILEXFER_ATTR_UIDGID) != 0
                    ? String.valueOf(attrs.getUid()) : null;
                // Without a permissions attribute, both flags count as true. With one, 0400 is
                // owner read and 0200 owner write, so 0444 gives readable true and writable false.
                boolean permissions = (flags & SftpFileAttributes.SSH_FILEXFER_ATTR_PERMISSIONS) != 0;
                files.add(new RemoteFile(name, owner, attrs.isDirectory(), attrs.isLink(), attrs.getSize(),
                    new Date(attrs.getModifiedTime() * 1000), !permissions || (attrs.getPermissions() & 0400) != 0,
                    !permissions || (attrs.getPermissions() & 0200) != 0));
            }
        } catch (IOException e) {
            throw failed(e);
        }
        return files.elements();
    }

    public long getFileSize(String remoteName) throws TransferException {
        try {
            return client().stat(resolve(remoteName)).getSize();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** Downloads the remote file into the local directory, under the same name. */
    public void getFile(String remoteName, long size) throws TransferException {
        SftpClient client = client();
        // Reset at the start of each transfer so that an earlier abort is not reported for this
        // one.
        aborted = false;
        // The local file is created, or truncated, in the local directory before the download
        // starts, so a failed download leaves the partial file behind.
        try (OutputStream file = new BufferedOutputStream(new FileOutputStream(new File(localDir, remoteName)))) {
            // A new converter is made per transfer because it keeps carriage return state between
            // bytes.
            OutputStream out = ascii ? new LineEndingConverter(System.lineSeparator()).convert(file) : file;
            client.download(resolve(remoteName), out, progress());
            // Only the file is closed by the try block, so the converter wrapper is flushed first
            // to push every byte through before the close.
            out.flush();
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.download(new FileTransferDownloadEvent(this)));
    }

    public void putFile(File localFile, String remoteName, long size) throws TransferException {
        SftpClient client = client();
        aborted = false;
        try (InputStream file = new BufferedInputStream(new FileInputStream(localFile))) {
            // Uploads convert to the line ending set for the server, not the local one.
            client.upload(ascii ? new LineEndingConverter(lineEnding).convert(file) : file, resolve(remoteName),
                progress());
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.upload(new FileTransferUploadEvent(this)));
    }

    public void renameFile(String from, String to) throws TransferException {
        try {
            client().rename(resolve(from), resolve(to));
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.renameFile(new FileTransferRenameFileEvent(this)));
    }

    /** Makes a remote directory. */
    public void makeDirectory(String name) throws TransferException {
        try {
            client().mkdir(resolve(name));
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.createDir(new FileTransferCreateDirEvent(this)));
    }

    /** Deletes a remote directory, with its contents when {@code recursive}. */
    public void deleteDirectory(String name, boolean recursive) throws TransferException {
        try {
            // client() is evaluated before resolve, so an unconnected session throws before the
            // directory is used.
            deleteDirectory(client(), resolve(name), recursive);
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.deleteDir(new FileTransferDeleteDirEvent(this)));
    }

    /** Deletes a remote file. */
    public void removeFile(String name) throws TransferException {
        try {
            client().remove(resolve(name));
        } catch (IOException e) {
            throw failed(e);
        }
        notifyListeners(listener -> listener.deleteFile(new FileTransferDeleteFileEvent(this)));
    }

    /**
     * Removes a directory depth first: each subdirectory is emptied and removed, each file
     * removed, and the directory itself removed last with rmdir. For path "/a" with a subdirectory
     * "b", "/a/b" is processed before "/a" is removed. When recursive is false, only the rmdir is
     * sent.
     */
    private static void deleteDirectory(SftpClient client, String path, boolean recursive) throws IOException {
        if (recursive) {
            Iterator entries = client.listDirectory(path).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String name = (String) entry.getKey();
                if (name.equals(".") || name.equals("..")) {
                    continue;
                }
                if (((SftpFileAttributes) entry.getValue()).isDirectory()) {
                    deleteDirectory(client, path + SEPARATOR + name, true);
                } else {
                    client.remove(path + SEPARATOR + name);
                }
            }
        }
        client.rmdir(path);
    }

    /** Tells the listeners the bytes moved so far. */
    private LongConsumer progress() {
        // Each progress callback builds a new event per listener, carrying the running byte total.
        return bytes -> notifyListeners(listener -> listener.progress(new FileTransferProgressEvent(this, bytes)));
    }

    /** The name as a path: absolute, or relative to the current directory. */
    private String resolve(String name) {
        // Absolute names pass unchanged. From "/home/u", the name "f" becomes "/home/u/f", and
        // from "/" it becomes "/f", because the separator is not doubled.
        if (name.startsWith(SEPARATOR)) {
            return name;
        }
        return directory.endsWith(SEPARATOR) ? directory + name : directory + SEPARATOR + name;
    }

    private SftpClient client() throws TransferException {
        // The field is read once, so the returned client stays non-null even if disconnect clears
        // the field right after.
        SftpClient client = sftp;
        if (client == null) {
            throw new TransferException("Not connected");
        }
        return client;
    }

    private static TransferException failed(IOException e) {
        // Keeps the I/O error's message and adds it as the cause.
        return new TransferException(e.getMessage(), e);
    }
}
