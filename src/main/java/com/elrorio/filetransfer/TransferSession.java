package com.elrorio.filetransfer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The session every remote client is: it keeps the connection settings, the
 * listeners, the remote directory the client is in and the SSH options, and
 * leaves the protocol to its subclasses.
 */
public abstract class TransferSession implements RemoteClient {

    protected String hostname;
    protected String username;
    protected String password;
    protected int port;
    protected boolean passive = true;
    protected long timeout;
    protected boolean advancedOptions;
    protected Object connectionOptions;
    protected String firewallHost;
    protected int firewallPort;
    protected String firewallUsername;
    protected String firewallPassword;
    protected String firewallType;
    protected String encoding;
    protected File localDir;
    protected String directory;
    private String keyFile;
    private String keyPassword;
    private String cipher;
    private String compression;
    private String keyExchange;
    private final List<FileTransferListener> listeners = new CopyOnWriteArrayList<FileTransferListener>();

    public void addListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    /** Hands one event to every listener. */
    protected void notifyListeners(Consumer<FileTransferListener> event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    public void setAdvancedOptions(boolean advancedOptions) {
        this.advancedOptions = advancedOptions;
    }

    public void setConnectionOptions(Object connectionOptions) {
        this.connectionOptions = connectionOptions;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setFirewall(String host, int port) {
        this.firewallHost = host;
        this.firewallPort = port;
    }

    public void setFirewallLogin(String username, String password) {
        this.firewallUsername = username;
        this.firewallPassword = password;
    }

    public void setFirewallType(String type) {
        this.firewallType = type;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    /** The remote directory the session is in, as last read from the server. */
    public String getDirectory() {
        return directory;
    }

    /** Reads the remote directory from the server again. */
    public void refresh() throws TransferException {
        directory = getCurrentDirectory();
    }

    public String getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public void setKeyExchange(String keyExchange) {
        this.keyExchange = keyExchange;
    }
}
