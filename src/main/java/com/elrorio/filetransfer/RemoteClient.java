/*
 * The protocol-independent contract that the GUI and the transfer threads use for FTP, FTPS, SFTP
 * and S3 sessions. Connection settings are plain setters read when connect runs. File operations
 * work relative to the remote current directory, and outcomes are reported both by return or
 * exception and by events to the registered FileTransferListeners.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * A client of one remote file server (FTP, FTPS, SFTP or S3), as the GUI and the
 * transfer threads use it. Settings are made before {@link #connect()}.
 */
public interface RemoteClient {

    /**
     * Listeners receive the connect, transfer, directory and file events that the implementation
     * fires.
     */
    void addListener(FileTransferListener listener);

    void setAdvancedOptions(boolean advancedOptions);

    /** Options for the connection, applied when advanced options are on. */
    void setConnectionOptions(Object connectionOptions);

    void setHostname(String hostname);

    void setUsername(String username);

    void setPassword(String password);

    /**
     * In the FTP and SFTP sessions, a port of zero or less keeps the protocol's default port.
     */
    void setPort(int port);

    void setPassive(boolean passive);

    /** Timeout of the connection in milliseconds. */
    void setTimeout(long timeout);

    /** Proxy (firewall) the connection goes through. */
    void setFirewall(String host, int port);

    void setFirewallLogin(String username, String password);

    void setFirewallType(String type);

    /** Character set of names and listings. */
    void setEncoding(String encoding);

    /** Private key file for the login, where the protocol uses one. */
    void setKeyFile(String keyFile);

    void setKeyPassword(String keyPassword);

    /**
     * Reads the settings made so far; a failure is reported as a TransferException.
     */
    void connect() throws TransferException;

    boolean isConnected();

    void disconnect();

    void setAutoReconnect(boolean autoReconnect);

    /**
     * In SFTP, ASCII mode converts line ends during transfers instead of switching a server mode.
     */
    void setAscii() throws TransferException;

    void setBinary() throws TransferException;

    void setTransferType(String transferType) throws TransferException;

    /** Stops the transfer under way. */
    void abortTransfer();

    boolean isAborted();

    /** The stream the protocol log is written to, or {@code null} when there is none. */
    PrintStream getDebugStream();

    /** The local directory files are downloaded into. */
    void setLocalDir(File localDir);

    /** Asks the server for the current remote directory. */
    String getCurrentDirectory() throws TransferException;

    /** Changes the remote directory; {@code false} when the server refuses. */
    boolean changeDirectory(String path) throws TransferException;

    void returnToParent() throws TransferException;

    /** Lists the current remote directory as {@link RemoteFile}s. */
    Enumeration listEntries() throws TransferException;

    /**
     * Returns the remote file's size in bytes.
     */
    long getFileSize(String remoteName) throws TransferException;

    /** Downloads a remote file into the local directory, under the same name. */
    void getFile(String remoteName, long size) throws TransferException;

    /** Uploads a local file under the given remote name. */
    void putFile(File localFile, String remoteName, long size) throws TransferException;

    /**
     * Both names are taken relative to the current remote directory unless they are absolute.
     */
    void renameFile(String from, String to) throws TransferException;

    /** Deletes a remote directory, with its contents when {@code recursive}. */
    void deleteDirectory(String name, boolean recursive) throws TransferException;

    /** Deletes a remote file. */
    void removeFile(String name) throws TransferException;

    /** Makes a remote directory. */
    void makeDirectory(String name) throws TransferException;
}
