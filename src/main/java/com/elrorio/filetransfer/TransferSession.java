/*
 * Implements a remote file client over S3 with the AWS SDK, and also holds settings used only by
 * other protocols, such as the firewall and SSH key options. connect builds the SDK client and
 * must run first. After that the session moves through buckets and key prefixes: client names the
 * current bucket (null at the root), and remotePrefix names the folder within it. Listing,
 * transfers, renames and deletes all resolve names against these two fields and report each
 * success to the registered FileTransferListeners. Progress flows from the shared Transfer object
 * through ProgressRelay to the same listeners, and abortTransfer interrupts whichever thread runs
 * the current download or upload.
 */
package com.elrorio.filetransfer;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.inet.events.Transfer;
import com.elrorio.inet.events.TransferFailedEvent;
import com.elrorio.inet.events.TransferProgressEvent;
import com.elrorio.inet.events.TransferStatusEvent;
import com.elrorio.inet.events.s3.S3Bucket;
import com.elrorio.inet.events.s3.S3Download;
import com.elrorio.inet.events.s3.S3Upload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The session every remote client is: it keeps the connection settings, the
 * listeners, the remote directory the client is in and the SSH options.
 * Itself it is the S3 client: the site's host (with its scheme, HTTPS when it
 * names none) and port make the endpoint, user and password are the access and
 * secret key. The remote path is {@code /bucket/prefix}; {@code /} lists the
 * buckets. The other protocols are subclasses.
 */
public class TransferSession implements SecureModeClient {

    /** The separator of S3 keys. */
    public static final String REMOTE_SEPARATOR = "/";

    /** Put in front of two paths so that one is cut only from the start of the other: occurs in no path. */
    public static final String PATH_PREFIX = "\0";

    /** The region requests are signed for. */
    private static final String REGION = "us-east-1";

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
    /**
     * Cached copy of the remote path; only refresh updates it, so it can lag behind
     * changeDirectory.
     */
    protected String directory;
    private String keyFile;
    private String keyPassword;
    private String cipher;
    private String compression;
    private String keyExchange;
    /**
     * Copy-on-write, so a listener added while events are being delivered does not break the loop
     * in notifyListeners.
     */
    private final List<FileTransferListener> listeners = new CopyOnWriteArrayList<FileTransferListener>();
    /**
     * Null until connect succeeds and null again after disconnect; isConnected and every remote
     * operation depend on it.
     */
    private S3Bucket client;
    /**
     * Empty, or ending with the separator, e.g. "docs/2/"; every remote name is appended directly
     * to it to form a key.
     */
    private String remotePrefix = "";
    private SiteTransferMode mode;
    private ObjectMetadata settings = new ObjectMetadata();
    /**
     * Shared by listEntries and entriesOf, so each new listing clears what earlier callers were
     * handed.
     */
    private final Vector<RemoteFile> entries = new Vector<RemoteFile>();
    private final Transfer transfer = new Transfer();
    /**
     * Reset to false at the start of every get or put, so an abort only affects the transfer
     * running when it was called.
     */
    private volatile boolean aborted;
    /**
     * The thread abortTransfer interrupts: the caller's own thread for single-object transfers, or
     * the helper thread for folders; null between transfers.
     */
    private volatile Thread worker;

    protected TransferSession() {
    }

    /**
     * An S3 session.
     *
     * @param host the endpoint: host name, or URL with scheme and host
     * @param user the access key
     */
    public TransferSession(String host, String user) {
        hostname = host;
        username = user;
        // Registering the relay here means every S3Download and S3Upload given this transfer
        // reports its progress to the session's listeners.
        transfer.getEventListeners().add(com.elrorio.inet.events.TransferListener.class, new ProgressRelay());
    }

    public void addListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    /** Hands one event to every listener. */
    protected void notifyListeners(Consumer<FileTransferListener> event) {
        // Iterates a snapshot of the list, so listeners added during delivery wait for the next
        // event.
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

    // ---------------------------------------------------------------- S3

    static String hostOf(TransferSession session) {
        return session.hostname;
    }

    static String userOf(TransferSession session) {
        return session.username;
    }

    /**
     * These static overloads let other classes in the package set private session state; Java
     * picks the overload from the argument's static type.
     */
    static void copySetting(TransferSession session, SiteTransferMode mode) {
        session.mode = mode;
    }

    static void copySetting(TransferSession session, S3Bucket client) {
        session.client = client;
    }

    /** Sets the local folder. */
    static void copySetting(TransferSession session, File localFolder) {
        session.localDir = localFolder;
    }

    static void copySetting(TransferSession session, ObjectMetadata settings) {
        session.settings = settings;
    }

    /** Sets the remote prefix. */
    static void copySetting(TransferSession session, String remotePrefix) {
        session.remotePrefix = remotePrefix;
    }

    static ObjectMetadata settingsOf(TransferSession session) {
        return session.settings;
    }

    static String prefixOf(TransferSession session) {
        return session.remotePrefix;
    }

    /** The entries of the last listing. */
    static List<RemoteFile> entriesOf(TransferSession session) {
        return session.entries;
    }

    /**
     * Concatenates the parts as given, adding no separators and ignoring the session, e.g. {"a/",
     * "b"} gives "a/b".
     */
    static String joinPath(TransferSession session, String[] parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            path.append(part);
        }
        return path.toString();
    }

    /** The transfer whose listeners get the progress of the session's S3 transfers. */
    public static Transfer transferOf(TransferSession session) {
        return session.transfer;
    }

    SiteTransferMode getMode() {
        return mode;
    }

    S3Bucket getClient() {
        return client;
    }

    File getLocalFolder() {
        return localDir;
    }

    /** The key prefix of the remote directory: empty, or ending with the separator. */
    String getRemotePrefix() {
        return remotePrefix;
    }

    /** Makes the folder object of a directory under the remote prefix. */
    void createFolder(String directory) {
        ObjectMetadata empty = new ObjectMetadata();
        // Stating the length up front lets the SDK send the empty stream without buffering it to
        // measure it.
        empty.setContentLength(0);
        client.getS3().putObject(client.getName(), remotePrefix + directory + REMOTE_SEPARATOR,
            new ByteArrayInputStream(new byte[0]), empty);
    }

    /** The metadata uploaded objects start from. */
    ObjectMetadata getSettings() {
        return settings;
    }

    public void connect() throws TransferException {
        ClientConfiguration configuration = new ClientConfiguration();
        // The SDK takes milliseconds as an int; a zero or negative timeout keeps the SDK defaults.
        if (timeout > 0) {
            configuration.setConnectionTimeout((int) timeout);
            configuration.setSocketTimeout((int) timeout);
        }
        // A proxy is configured only when a firewall host was set; port and login are copied as
        // they stand.
        if (firewallHost != null) {
            configuration.setProxyHost(firewallHost);
            configuration.setProxyPort(firewallPort);
            configuration.setProxyUsername(firewallUsername);
            configuration.setProxyPassword(firewallPassword);
        }
        // The port is appended only when positive, and path-style access puts the bucket name in
        // the URL path rather than in the host name.
        AmazonS3 s3 = AmazonS3ClientBuilder.standard()
            .withEndpointConfiguration(new EndpointConfiguration(port > 0 ? hostname + ":" + port : hostname, REGION))
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(username, password)))
            .withClientConfiguration(configuration)
            .withPathStyleAccessEnabled(true)
            .build();
        try {
            // A cheap call that makes bad credentials or an unreachable endpoint fail here, rather
            // than at the first real operation.
            s3.listBuckets();
        } catch (AmazonClientException e) {
            // Releases the SDK client's resources before the failure is reported, since no session
            // field keeps a reference to it.
            s3.shutdown();
            throw new TransferException(e.getMessage(), e);
        }
        // Connecting always starts at the root: no bucket and an empty prefix.
        client = new S3Bucket(s3, null);
        remotePrefix = "";
        notifyListeners(listener -> listener.connected(new FileTransferConnectedEvent(this)));
    }

    public boolean isConnected() {
        return client != null;
    }

    public void disconnect() {
        // Acts only when connected, so calling it twice shuts down once and fires one disconnected
        // event.
        if (client != null) {
            client.getS3().shutdown();
            client = null;
            notifyListeners(listener -> listener.disconnected(new FileTransferDisconnectedEvent(this)));
        }
    }

    /** S3 has no connection to keep. */
    public void setAutoReconnect(boolean autoReconnect) {
    }

    /** S3 stores the bytes as they are. */
    public void setAscii() throws TransferException {
    }

    public void setBinary() throws TransferException {
    }

    public void setTransferType(String transferType) throws TransferException {
        // An unknown name sets mode to null rather than keeping the previous mode.
        mode = SiteTransferMode.forName(transferType);
    }

    public void abortTransfer() {
        aborted = true;
        // Reading the volatile field once means that if the transfer clears worker concurrently,
        // no null is dereferenced.
        Thread running = worker;
        if (running != null) {
            running.interrupt();
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    public PrintStream getDebugStream() {
        return null;
    }

    public String getCurrentDirectory() throws TransferException {
        // At the root, or before connecting, the path is just the separator.
        if (client == null || client.getName() == null) {
            return REMOTE_SEPARATOR;
        }
        // E.g. bucket "b" with prefix "x/y/" builds "/b/x/y/" and drops the trailing separator to
        // give "/b/x/y"; an empty prefix gives "/b".
        String path = REMOTE_SEPARATOR + client.getName() + REMOTE_SEPARATOR + remotePrefix;
        return path.substring(0, path.length() - 1);
    }

    /**
     * Changes to a bucket and prefix; {@code false} when the bucket does not
     * exist or no object has the prefix.
     */
    public boolean changeDirectory(String path) throws TransferException {
        List<String> names = new ArrayList<String>();
        if (!path.startsWith(REMOTE_SEPARATOR)) {
            // Relative paths start from the current directory's segments, including the empty one
            // before its leading separator, which the loop drops.
            Collections.addAll(names, getCurrentDirectory().split(REMOTE_SEPARATOR));
        }
        Collections.addAll(names, path.split(REMOTE_SEPARATOR));
        List<String> resolved = new ArrayList<String>();
        for (String name : names) {
            // A ".." at the root is ignored, so the path never climbs above the bucket list; e.g.
            // from "/b/p", "../x" resolves to b and x.
            if (name.equals("..")) {
                if (!resolved.isEmpty()) {
                    resolved.remove(resolved.size() - 1);
                }
            } else if (!name.isEmpty() && !name.equals(".")) {
                resolved.add(name);
            }
        }
        String bucket = resolved.isEmpty() ? null : resolved.get(0);
        String prefix = "";
        // Every segment after the bucket becomes a folder with a trailing separator, e.g. b, x, y
        // gives bucket b and prefix "x/y/".
        for (String name : resolved.subList(Math.min(1, resolved.size()), resolved.size())) {
            prefix += name + REMOTE_SEPARATOR;
        }
        try {
            AmazonS3 s3 = client.getS3();
            if (bucket != null && !s3.doesBucketExistV2(bucket)) {
                return false;
            }
            // One key is enough to prove that the prefix exists, so the listing is capped at one.
            if (!prefix.isEmpty() && s3.listObjectsV2(new ListObjectsV2Request().withBucketName(bucket)
                    .withPrefix(prefix).withMaxKeys(1)).getKeyCount() == 0) {
                return false;
            }
            // Session state changes only after both checks pass, so a false result leaves the
            // session where it was.
            client = new S3Bucket(s3, bucket);
            remotePrefix = prefix;
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        notifyListeners(listener -> listener.changeDir(new FileTransferChangeDirEvent(this)));
        return true;
    }

    public void returnToParent() throws TransferException {
        changeDirectory("..");
    }

    /** Lists the buckets, or the folders and objects under the remote prefix. */
    public Enumeration listEntries() throws TransferException {
        entries.clear();
        try {
            // With no bucket chosen, the entries are the account's buckets, each listed as a
            // directory.
            if (client.getName() == null) {
                for (Bucket bucket : client.getS3().listBuckets()) {
                    entries.add(new RemoteFile(bucket.getName(), null, true, false, 0, bucket.getCreationDate(),
                        true, true));
                }
            } else {
                // The delimiter splits the results into direct objects and common prefixes
                // (subfolders), so deeper keys are not listed individually.
                ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(client.getName())
                    .withPrefix(remotePrefix).withDelimiter(REMOTE_SEPARATOR);
                ListObjectsV2Result result;
                do {
                    result = client.getS3().listObjectsV2(request);
                    for (String folder : result.getCommonPrefixes()) {
                        // Strips the current prefix and the trailing separator, e.g. prefix "a/"
                        // and common prefix "a/b/" give the folder "b".
                        entries.add(new RemoteFile(folder.substring(remotePrefix.length(), folder.length() - 1),
                            null, true, false, 0, null, true, true));
                    }
                    for (S3ObjectSummary object : result.getObjectSummaries()) {
                        // Skips the current folder's own zero-length marker object, whose key
                        // equals the prefix.
                        if (!object.getKey().equals(remotePrefix)) {
                            entries.add(new RemoteFile(object.getKey().substring(remotePrefix.length()), null, false,
                                false, object.getSize(), object.getLastModified(), true, true));
                        }
                    }
                    // Results are paged; the loop follows continuation tokens until S3 reports
                    // that the listing is complete.
                    request.setContinuationToken(result.getNextContinuationToken());
                } while (result.isTruncated());
            }
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        // The enumeration walks the shared vector, so it must be consumed before the next listing
        // clears it.
        return entries.elements();
    }

    public long getFileSize(String remoteName) throws TransferException {
        try {
            return client.getS3().getObjectMetadata(client.getName(), remotePrefix + remoteName).getContentLength();
        } catch (RuntimeException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /**
     * Downloads an object, or a folder with all objects under it, into the
     * local directory.
     */
    public void getFile(String remoteName, long size) throws TransferException {
        String key = remotePrefix + remoteName;
        aborted = false;
        try {
            // A name with objects under name plus separator is treated as a folder; otherwise it
            // is downloaded as a single object.
            List<S3ObjectSummary> folder = listAll(key + REMOTE_SEPARATOR);
            if (folder.isEmpty()) {
                // The single-object download runs on the caller's thread, so abortTransfer
                // interrupts the caller.
                worker = Thread.currentThread();
                // The local file takes the remote name as it stands, relative to the local
                // directory.
                new S3Download(client, key).download(transfer, new File(localDir, remoteName).getPath());
            } else {
                // the SDK checks the MD5 of each object it downloads
                S3DownloadThread thread = new S3DownloadThread(this, false, this);
                thread.getObjectSummaries().addAll(folder);
                runThread(thread);
                // The helper thread cannot throw to the caller, so its stored failure is rethrown
                // here once join returns.
                if (thread.getFailure() != null) {
                    throw thread.getFailure();
                }
            }
        } catch (TransferException e) {
            // Rethrown as it is, so it is not wrapped a second time by the general handler below.
            throw e;
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        } finally {
            // Cleared in every case, so a later abort does not interrupt a thread that has moved
            // on.
            worker = null;
        }
        // Listeners hear of the download only after it succeeds; a failure reaches them only
        // through the exception.
        notifyListeners(listener -> listener.download(new FileTransferDownloadEvent(this)));
    }

    /**
     * Uploads a file under the remote prefix, or a folder with all it holds,
     * under its own name, checking each object's MD5 against its ETag.
     */
    public void putFile(File localFile, String remoteName, long size) throws TransferException {
        aborted = false;
        try {
            if (localFile.isDirectory()) {
                S3UploadThread thread = new S3UploadThread(this, true, this, "", localFile);
                // The walk includes the root folder itself and every subfolder, not only regular
                // files; the stream is closed to release directory handles.
                try (Stream<Path> tree = Files.walk(localFile.toPath())) {
                    tree.forEach(path -> thread.getFiles().add(path.toFile()));
                }
                // Runs on a separate thread and blocks until it ends; an interrupt of the waiting
                // caller surfaces as an InterruptedException, which is wrapped below.
                runThread(thread);
                if (thread.getFailure() != null) {
                    throw thread.getFailure();
                }
            } else {
                worker = Thread.currentThread();
                S3Upload upload = new S3Upload(client, remotePrefix + remoteName, localFile);
                // Every single-file upload starts from the session's shared metadata, set through
                // copySetting.
                upload.setSettings(settings);
                upload.upload(transfer);
            }
        } catch (TransferException e) {
            throw e;
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        } finally {
            worker = null;
        }
        notifyListeners(listener -> listener.upload(new FileTransferUploadEvent(this)));
    }

    public void renameFile(String from, String to) throws TransferException {
        try {
            // Both names resolve under the current prefix, so the rename stays within the current
            // folder.
            transfer.renameObject(client, remotePrefix + from, remotePrefix + to);
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        notifyListeners(listener -> listener.renameFile(new FileTransferRenameFileEvent(this)));
    }

    public void makeDirectory(String name) throws TransferException {
        try {
            createFolder(name);
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        notifyListeners(listener -> listener.createDir(new FileTransferCreateDirEvent(this)));
    }

    public void deleteDirectory(String directory) throws TransferException {
        deleteDirectory(directory, true);
    }

    public void deleteFile(String file) throws TransferException {
        removeFile(file);
    }

    /** Deletes a folder object, and with {@code recursive} every object under it. */
    public void deleteDirectory(String name, boolean recursive) throws TransferException {
        // E.g. prefix "a/" and "b" give "a/b/", the same key createFolder writes.
        String folder = remotePrefix + name + REMOTE_SEPARATOR;
        try {
            if (recursive) {
                // This listing has no delimiter, so it reaches objects at every depth, including
                // the folder marker itself.
                for (S3ObjectSummary object : listAll(folder)) {
                    client.getS3().deleteObject(client.getName(), object.getKey());
                }
            }
            // Deletes the marker last; without recursion, objects under the folder remain, and
            // listings may still show it as a common prefix.
            client.getS3().deleteObject(client.getName(), folder);
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        notifyListeners(listener -> listener.deleteDir(new FileTransferDeleteDirEvent(this)));
    }

    public void removeFile(String name) throws TransferException {
        try {
            client.getS3().deleteObject(client.getName(), remotePrefix + name);
        } catch (AmazonClientException e) {
            throw new TransferException(e.getMessage(), e);
        }
        notifyListeners(listener -> listener.deleteFile(new FileTransferDeleteFileEvent(this)));
    }

    /** Every object whose key starts with the prefix. */
    private List<S3ObjectSummary> listAll(String prefix) {
        List<S3ObjectSummary> objects = new ArrayList<S3ObjectSummary>();
        // The request has no delimiter, so keys at any depth under the prefix are returned.
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(client.getName()).withPrefix(prefix);
        ListObjectsV2Result result;
        do {
            result = client.getS3().listObjectsV2(request);
            objects.addAll(result.getObjectSummaries());
            request.setContinuationToken(result.getNextContinuationToken());
        } while (result.isTruncated());
        return objects;
    }

    /** Runs an S3 thread to its end; aborting interrupts it. */
    private void runThread(Thread thread) throws InterruptedException {
        // Setting worker before start means an abort issued at any point during the run interrupts
        // the helper thread.
        worker = thread;
        thread.start();
        // Blocks the caller until the helper finishes, so callers can read its failure right
        // afterwards.
        thread.join();
    }

    /** Hands the progress of the S3 transfers on to the listeners. */
    private class ProgressRelay implements com.elrorio.inet.events.TransferListener {

        public void transferProgress(TransferProgressEvent event) {
            // Each progress event is rewrapped with the session as its source and the transferred
            // amount copied as it stands.
            final FileTransferProgressEvent progress = new FileTransferProgressEvent(TransferSession.this,
                event.getTransferred());
            notifyListeners(listener -> listener.progress(progress));
        }

        /**
         * Only progress is relayed; status and failure events from the transfer reach no listener.
         */
        public void transferStatus(TransferStatusEvent event) {
        }

        public void transferFailed(TransferFailedEvent event) {
        }
    }
}
