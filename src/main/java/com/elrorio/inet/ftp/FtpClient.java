/*
 * An FTP client that keeps connection settings, opens a Session through a pluggable
 * SessionFactory, and runs commands, listings and file transfers over it. Most settings are stored
 * in fields first, then either pushed to the session at connect time or pushed at once when a
 * session already exists. connect must come before any command, because ensureConnected throws
 * IllegalStateException without a live session. Each transfer follows the same path:
 * configureDataConnection, a data socket from the session, optional zlib inflate or deflate
 * wrapping, the current TransferMode's copy, then trimIdleConnection and a listener event.
 * Directory operations walk remote trees by changing the working directory. Parallel variants deal
 * file lists to worker threads and poll them until they finish, while the volatile aborted flag is
 * shared with those workers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.WindowsListingParser;
import com.elrorio.inet.cookie.ChangeDirectoryEvent;
import com.elrorio.inet.cookie.ChecksumCalculator;
import com.elrorio.inet.cookie.CommandEvent;
import com.elrorio.inet.cookie.FtpEvent;
import com.elrorio.inet.cookie.ConnectedEvent;
import com.elrorio.inet.cookie.ConnectionLostEvent;
import com.elrorio.inet.cookie.ListingParser;
import com.elrorio.inet.cookie.CreateDirectoryEvent;
import com.elrorio.inet.cookie.MachineListingParser;
import com.elrorio.inet.cookie.DeleteDirectoryEvent;
import com.elrorio.inet.cookie.DeleteFileEvent;
import com.elrorio.inet.cookie.DisconnectedEvent;
import com.elrorio.inet.cookie.DownloadEvent;
import com.elrorio.inet.cookie.FeatureListReader;
import com.elrorio.inet.cookie.FileEntry;
import com.elrorio.inet.cookie.FileInfoReader;
import com.elrorio.inet.cookie.FtpListener;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.cookie.ListingEvent;
import com.elrorio.inet.cookie.RenameEvent;
import com.elrorio.inet.cookie.VmsListingParser;
import com.elrorio.inet.cookie.BasicListingParser;
import com.elrorio.inet.cookie.UnixListingParser;
import com.elrorio.inet.cookie.UploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.FileUtil;
import com.elrorio.util.FileWalker;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger;
import com.elrorio.util.StringUtil;
import com.elrorio.util.filter.AcceptAllMatcher;
import com.elrorio.filter.Matcher;
import com.elrorio.filter.MatcherFactory;
import com.elrorio.filter.RegexMatcherFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * Nearly every public method synchronizes on the instance, so one client sends one command at a
 * time over its single control connection. The listener list is swapped copy-on-write instead of
 * being locked. The aborted flag is volatile so worker threads and loops see changes without the
 * lock.
 */
public class FtpClient {
    /**
     * One regex-based factory shared by all instances; getCollator compiles each non-blank filter
     * string with it.
     */
    private static final MatcherFactory filterFactory;
    /**
     * Holds key store, trust store, certificate alias, username and store type; connect asks it to
     * build an SSLContext whenever no explicit sslContext is set.
     */
    protected SecuritySettings auth = new SecuritySettings();
    /**
     * Only stored and returned by its accessors; no transfer reads it.
     */
    protected String remoteDirectory = null;
    /**
     * Charset name used by createReader for listing text; null or empty falls back to the platform
     * default charset.
     */
    protected String encoding = null;
    /**
     * Pushed to the session immediately when one exists, and again by connect only when non-null.
     */
    protected String dataAddress = null;
    /**
     * Creates the Session in connect and performs the login in establishSession; setSessionFactory
     * rejects null.
     */
    private SessionFactory sessionFactory = DEFAULT_FACTORY;
    /**
     * Base directory for downloads and relative uploads; getLocalDirectory fills it lazily with
     * the canonical working directory when it is null.
     */
    private File localDirectory = null;
    /**
     * Parser for LIST output; detectServerType picks one at login only while this is still null,
     * so a parser set by the caller beforehand is kept.
     */
    private ListingParser listParser = null;
    /**
     * Null until the first connect; many methods call it directly, so they rely on connect having
     * run first.
     */
    private Session connection = null;
    /**
     * Replaced as a whole by addListener and removeListener rather than mutated, so applyListeners
     * can iterate the list it read without locking.
     */
    private LinkedList listeners = new LinkedList<>();
    protected ClientHandler handler = null;
    private Logger logger = new Logger(LogLevel.OFF, System.out);
    /**
     * Explicit SSL context; every key or trust store change resets it to null so the next connect
     * rebuilds one from auth.
     */
    private SSLContext sslContext = null;
    private String protocol = messages[18];
    private String host = null;
    private String password = null;
    /**
     * Sent as the fourth argument of the factory login; set through the constructor's fourth
     * string and setPath, not through setKeyAlias, which writes into auth.
     */
    private String keyAlias = null;
    /**
     * PWD result cached after each directory change; events carry it and directory walks save and
     * restore it.
     */
    private String workingDirectory;
    private String account = null;
    /**
     * Strategy that copies bytes for every transfer; replaced by setAscii, setBinary and
     * setAutoType.
     */
    private TransferMode transferMode = new BinaryTransferMode(this);
    private String[] cipherSuites;
    /**
     * Set by abortTransfers and read between files by every bulk loop and, through accessAborted,
     * by workers; it stays set until clearAborted.
     */
    private volatile boolean aborted = false;
    /**
     * Despite its name, it selects how configureDataConnection prepares the data channel: true
     * lets the session configure it, false imposes minPort..maxPort.
     */
    private boolean autoDetectType = true;
    private boolean verifyPeer = true;
    /**
     * Chunk size for the resume-download copy and for helper classes through accessBufferSize;
     * setBufferSize only accepts values above zero.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private int rateBase = 0;
    private int maxPort = 0;
    private int minPort = 0;
    private int retryCount = 0;
    /**
     * Last mode passed to sendType; it starts at 0, which equals MODE_AUTO, so the first ASCII or
     * binary request always sends a TYPE command.
     */
    private int currentType;
    private int port = 21;
    /**
     * Milliseconds, handed to ConnectionParameters at connect; setTimeout refuses changes while
     * connected.
     */
    private int timeout = 30000;
    /**
     * When true, a failed SIZE query aborts a download instead of continuing with size 0.
     */
    private boolean requireSize = false;
    /**
     * compression is what the caller asked for; compressionActive is set only after the server
     * accepted the mode, and isCompressing needs both.
     */
    private boolean compression = false;
    private boolean compressionActive = false;
    /**
     * Kept in fields so the finally blocks of a transfer can finish or close the zlib stream that
     * was opened for it.
     */
    private DeflaterOutputStream deflater = null;
    private InflaterInputStream inflater = null;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    protected String proxyUser = null;
    protected String proxyPassword = null;
    protected String proxyHost = null;
    protected int proxyPort = DEFAULT_PROXY_PORT;
    protected String proxyType = DEFAULT_PROXY_TYPE;
    /**
     * Both socket buffer sizes are pushed to every new session in connect and to a live session
     * when set.
     */
    private int receiveBufferSize = -1;
    private int sendBufferSize = -1;
    /**
     * Feature lines read at connect; hasFeature matches them by trimmed prefix, and the vector is
     * empty when reading failed.
     */
    private Vector featureList = null;
    private boolean featureListRead;
    private boolean extended = false;
    private boolean autoRetry = false;
    private boolean passive = true;
    private boolean preserveUploadTimestamps = false;
    private boolean preserveTimestamps = false;
    /**
     * Zone applied when formatting and parsing modification times in setModTimeInZone and
     * getModTime; the other two setters use the JVM default zone.
     */
    private TimeZone timeZone = TimeZone.getTimeZone(messages[17]);
    /**
     * Local file of the transfer in progress; DownloadEvent and UploadEvent read its absolute
     * path, so it has to be set before retrieveTo or copyStream runs.
     */
    private File currentFile = null;
    public static final int MODE_AUTO = 0;
    public static final int MODE_ASCII = 1;
    public static final int MODE_BINARY = 2;
    public static final String EMPTY = "";
    public static final String ROOT_PATH;
    public static final SessionFactory SSL_FACTORY;
    public static final SessionFactory DEFAULT_FACTORY;
    public static final SessionFactory PROXY_FACTORY;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final ListingParser MACHINE_LIST_PARSER;
    /**
     * Threads and the path-to-worker map of the last parallel download, rebuilt by each
     * downloadFilesParallel call; stopAllWorkers and stopThread read them.
     */
    Vector transferThreads = new Vector<>();
    private HashMap<String, DownloadWorker> threadsByPath = new HashMap<>();
    /**
     * Same bookkeeping for the last parallel upload, used by stopDirWorkers and stopWorkerOf.
     */
    private Vector transferWorkers = new Vector<>();
    private HashMap<String, UploadWorker> workersByFile = new HashMap<>();
    /**
     * Public and static, so it is shared by every instance; several branches act only when it
     * equals 0.
     */
    public static int stateFlag;
    private static final String[] messages;

    public FtpClient() {
        // Empty host, account and password; callers set them before connect.
        this("", "", "");
    }

    public FtpClient(String host, String account, String password) {
        this(host, account, password, 21);
    }

    /**
     * The fourth string does not become a path; setPath stores it as keyAlias, the extra login
     * argument.
     */
    public FtpClient(String host, String account, String password, String keyAlias) {
        this(host, account, password, 21);
        this.setPath(keyAlias);
    }

    public FtpClient(String host, String account, String password, int port) {
        // new File("") is a relative empty path, which leaves the local directory as the process
        // working directory.
        this(host, port, account, password, new File(""));
    }

    public FtpClient(String host, String account, String password, File localDirectory) {
        this(host, 21, account, password, localDirectory);
    }

    private FtpClient(String host, int port, String account, String password, File localDirectory) {
        // The license check runs only when stateFlag is 0; a failed check stops construction with
        // the checker's message.
        LicenseChecker checker = new LicenseChecker();
        // With a non-zero stateFlag no argument is stored, so host, port, account and password
        // keep their field defaults.
        if (stateFlag == 0) {
            if (!checker.isValid()) {
                throw new RuntimeException(checker.getMessage());
            }
            this.host = host;
            this.port = port;
            this.account = account;
            this.password = password;
            this.localDirectory = localDirectory;
            // Log lines carry neither level nor timestamp; setLogStream repeats these two settings
            // for the logger it builds.
            this.logger.setShowLevel(false);
            this.logger.setShowTime(false);
        }
    }

    public synchronized void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public synchronized TimeZone getTimeZone() {
        return this.timeZone;
    }

    public synchronized void setPreserveTimestamps(boolean preserveTimestamps) {
        this.preserveTimestamps = preserveTimestamps;
    }

    public synchronized boolean isPreserveTimestamps() {
        return this.preserveTimestamps;
    }

    public synchronized boolean isPreserveUploadTimestamps() {
        return this.preserveUploadTimestamps;
    }

    public synchronized void setPreserveUploadTimestamps(boolean preserveUploadTimestamps) {
        this.preserveUploadTimestamps = preserveUploadTimestamps;
    }

    public synchronized void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
        // Copied into a local so the check and the push see the same session; without a session
        // the value is applied at connect.
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setPassiveMode(passive);
        }
    }

    public synchronized boolean isPassive() {
        return this.passive;
    }

    public synchronized String getProxyUser() {
        return this.proxyUser;
    }

    public synchronized String getProxyPassword() {
        return this.proxyPassword;
    }

    public synchronized String getProxyHost() {
        return this.proxyHost;
    }

    public synchronized int getProxyPort() {
        return this.proxyPort;
    }

    public synchronized void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public synchronized void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public synchronized String getProxyType() {
        return this.proxyType;
    }

    public synchronized void resetProxy() {
        this.setProxyCredentials(null, null);
        this.setProxy(null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    public synchronized void setAscii() throws InetException {
        // sendType runs first, so when it throws the previous transfer mode stays in place.
        this.sendType(MODE_ASCII);
        this.transferMode = new AsciiTransferMode(this);
    }

    public synchronized void setAutoType(boolean auto) throws InetException {
        // With auto on and stateFlag 0 only the strategy changes and no TYPE goes out;
        // applyMimeMode then chooses ASCII or binary per file at transfer time.
        if (auto) {
            this.transferMode = new AutoTransferMode(this);
            if (stateFlag == 0) {
                return;
            }
        }
        // Reached when auto is off, or when auto is on with a non-zero stateFlag; then the binary
        // TYPE is sent and the strategy becomes binary.
        this.setBinary();
    }

    public synchronized void setBinary() throws InetException {
        this.sendType(MODE_BINARY);
        this.transferMode = new BinaryTransferMode(this);
    }

    public synchronized void setBufferSize(int bufferSize) {
        // Zero or negative sizes are rejected with a message that includes the bad value.
        Assert.greaterThan(bufferSize, 0L, messages[27] + bufferSize);
        this.bufferSize = bufferSize;
    }

    public synchronized int getBufferSize() {
        return this.bufferSize;
    }

    public synchronized void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public synchronized String getProtocol() {
        return this.protocol;
    }

    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized boolean isCompression() {
        return this.compression;
    }

    public void setKeyStore(KeyStore store, String password) throws InetException {
        this.auth.setKeyStore(store, password);
        // Dropping the cached context forces the next connect to build one from the new key
        // material.
        this.sslContext = null;
    }

    public void loadKeyStore(String file, String password) throws InetException {
        this.auth.loadKeyStore(file, password);
        this.sslContext = null;
    }

    public void loadKeyStore(String file, String password, String storeType) throws InetException {
        // The store type is set before loading, so the load below reads the file in that format.
        this.auth.setStoreType(storeType);
        this.loadKeyStore(file, password);
    }

    public synchronized void setDebugMode(boolean isDebug) {
        // Acts on the current session, so a session has to exist before this is called.
        this.connection.setDebug(isDebug);
    }

    public synchronized boolean isConnected() {
        Session session = this.connection;
        return session != null && !session.isClosed();
    }

    /**
     * Unlike isConnected, this sends a NOOP over the control connection, so it can block for a
     * network round trip.
     */
    public synchronized boolean checkConnection() {
        Session session = this.connection;
        boolean connected = session != null && !session.isClosed();
        boolean responding = false;
        if (connected) {
            // probe the control connection; a failed probe means the connection was lost
            try {
                this.noop();
                responding = true;
            } catch (InetException e) {
                if (e.getMessage().startsWith("")) {
                    responding = true;
                }
            }
            // ConnectionLostEvent is raised only when a session looked open but the probe did not
            // get through; an absent session raises nothing.
            if (!responding) {
                this.applyListeners(new ConnectionLostEvent(this, this.host));
            }
        }
        return connected && responding;
    }

    public synchronized void setSessionFactory(SessionFactory sessionFactory) {
        Assert.notNull(sessionFactory);
        this.sessionFactory = sessionFactory;
    }

    public synchronized SessionFactory getSessionFactory() {
        return this.sessionFactory;
    }

    public synchronized void setSslContext(SSLContext sslContext) {
        // ensureNotConnected probes the server, so a session that has silently died no longer
        // blocks the change.
        this.ensureNotConnected();
        this.sslContext = sslContext;
    }

    public synchronized LinkedList getListeners() {
        // Returns the live list object; addListener and removeListener later replace it instead of
        // changing it.
        return this.listeners;
    }

    public synchronized void setListeners(LinkedList listeners) {
        this.listeners = listeners;
    }

    public void setCertificateAlias(String certificateAlias) {
        this.auth.setAlias(certificateAlias);
    }

    public synchronized void setPrivateKey(String privateKey) {
        this.auth.setPrivateKey(privateKey);
    }

    public synchronized void setCertificatePassword(String certificatePassword) {
        this.auth.setCertificatePassword(certificatePassword);
    }

    public synchronized void setKeyAlias(String keyAlias) {
        this.auth.setKeyName(keyAlias);
    }

    public synchronized String getCertificateAlias() {
        return this.auth.getCertificateAlias();
    }

    public synchronized String getPrivateKey() {
        return this.auth.getPrivateKey();
    }

    public synchronized String getKeyAlias() {
        return this.auth.getKeyAlias();
    }

    public synchronized void setUsername(String username) {
        this.auth.setUsername(username);
    }

    public synchronized String getCertificatePassword() {
        return this.auth.getKeyName();
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized String getUsername() {
        return this.auth.getUsername();
    }

    public synchronized SSLContext getSslContext() {
        return this.sslContext;
    }

    public synchronized void setDataPort(int port) {
        this.minPort = port;
        this.maxPort = port;
    }

    public synchronized int getRateBase() {
        return this.rateBase;
    }

    public synchronized int getMaxPort() {
        return this.maxPort;
    }

    public synchronized void setPortRange(int minimum, int maximum) {
        // the new maximum is checked against the lower of the old and new minimum
        this.minPort = Math.min(this.minPort, minimum);
        this.setMaxPort(maximum);
        this.setMinPort(minimum);
    }

    public synchronized int getMinPort() {
        return this.minPort;
    }

    public synchronized void setLogEnabled(boolean logging) {
        // Logging is either fully on at DEBUG or off; no other level can be chosen here.
        this.logger.setLevel(logging ? LogLevel.DEBUG : LogLevel.OFF);
    }

    public synchronized boolean isLogging() {
        return this.logger.getLevel() != LogLevel.OFF;
    }

    public synchronized void setLogStream(PrintStream out) {
        Assert.notNull(out);
        this.ensureNotConnected();
        // The level survives the stream change; the new logger gets its prefixes turned off again.
        LogLevel loggingLevel = this.logger.getLevel();
        this.logger = new Logger(loggingLevel, out);
        this.logger.setShowTime(false);
        this.logger.setShowLevel(false);
    }

    public synchronized PrintStream getLogStream() {
        return this.logger.getStream();
    }

    public synchronized void changeDirectory(String path) throws InetException {
        Assert.notNull(path);
        this.ensureConnected();
        // The server resolves the path; the cached directory is then re-read with PWD so it holds
        // the server's absolute form rather than the argument.
        this.connection.changeDirectory(path);
        this.workingDirectory = this.readPath();
        // Listeners hear of the change only after the new directory has been read back.
        this.applyListeners(new ChangeDirectoryEvent(this, this.workingDirectory));
    }

    public synchronized String readPath() throws InetException {
        this.ensureConnected();
        String path = this.connection.printWorkingDirectory();
        // Any exception while cutting the directory out of the PWD reply is rethrown as an
        // InetException with a fixed message.
        try {
            return path.substring(path.indexOf("") + 1, path.lastIndexOf(""));
        } catch (Exception e) {
            throw new InetException(messages[6], e);
        }
    }

    public synchronized Enumeration listEntries(String path) throws InetException {
        // The whole listing is fetched as text first, so the data connection is closed before
        // parsing starts.
        StringReader reader = new StringReader(this.listText(path));
        BufferedReader bufferedReader = new BufferedReader(reader);
        Vector entries = new Vector<>();
        try {
            // Relies on listParser being set, which detectServerType does during login.
            Enumeration parsed = this.listParser.parseLines(bufferedReader);
            while (parsed.hasMoreElements()) {
                entries.addElement(parsed.nextElement());
            }
            // Listeners and the caller each get their own Enumeration over the same collected
            // entries.
            this.applyListeners(new ListingEvent(this, entries.elements()));
            return entries.elements();
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    public synchronized Enumeration listCurrent() throws InetException {
        return this.listEntries("");
    }

    public synchronized String listText(String path) throws InetException {
        Assert.notNull(path);
        this.ensureConnected();
        this.configureDataConnection();
        // readLines closes the data socket and consumes the closing reply before the lines are
        // joined.
        Vector lines = this.readLines(this.connection.openListSocket(path));
        StringBuffer listing = new StringBuffer();
        for (int index = 0; index < lines.size(); index++) {
            // Every line, the last one included, is followed by the same separator from the
            // message table.
            listing.append(lines.elementAt(index)).append(messages[44]);
        }
        return listing.toString();
    }

    public synchronized Enumeration listMatching(String filterString) throws InetException {
        // A null or blank filter yields a matcher that accepts every name.
        Matcher matcher = this.getCollator(filterString);
        Vector result = new Vector<>();
        // Only the current directory is listed; the filter is applied to entry names on the client
        // side.
        Enumeration entries = this.listEntries("");
        while (entries.hasMoreElements()) {
            FileEntry entry = (FileEntry) entries.nextElement();
            if (matcher.matches(entry.getFilename())) {
                result.add(entry);
            }
        }
        return result.elements();
    }

    public synchronized String readListing() throws InetException {
        return this.listText("");
    }

    public synchronized void changeToParent() throws InetException {
        this.ensureConnected();
        this.connection.changeToParent();
        this.workingDirectory = this.readPath();
        this.applyListeners(new ChangeDirectoryEvent(this, this.workingDirectory));
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public String[] getCipherSuites() {
        return this.cipherSuites;
    }

    public synchronized void setRequireSize(boolean requireSize) {
        this.requireSize = requireSize;
    }

    public synchronized boolean isRequireSize() {
        return this.requireSize;
    }

    public boolean hasFeature(String featureName) {
        // Both the query and each stored line are trimmed, and a line matches when it starts with
        // the query, so "SIZE" also matches a line "SIZE 4096".
        String feature = featureName.trim();
        for (int index = 0; index < this.featureList.size(); index++) {
            if (this.featureList.get(index).toString().trim().startsWith(feature)) {
                return true;
            }
        }
        return false;
    }

    public Enumeration readFeatures() throws InetException {
        FeatureListReader reader = new FeatureListReader();
        // The adapter lets FeatureListReader issue commands on the current session.
        reader.setCommandSource(new SessionAdapter(this.connection));
        // The array from the reader is copied into a new Vector so the Enumeration is independent
        // of it.
        return new Vector<>(Arrays.asList(reader.readFeatures())).elements();
    }

    public synchronized void setModTime(String fileName, Date date) throws InetException {
        // Formatted in the JVM default zone, unlike setModTimeInZone.
        String timeString = new SimpleDateFormat(messages[13]).format(date);
        this.sendCommand(messages[31] + timeString + " " + fileName);
    }

    public synchronized void setModTimeRaw(String fileName, Date date) throws InetException {
        // Same formatting as setModTime but with a different command prefix from the message
        // table.
        String timeString = new SimpleDateFormat(messages[13]).format(date);
        this.sendCommand(messages[36] + timeString + " " + fileName);
    }

    public synchronized void setModTimeInZone(String fileName, Date date) throws InetException {
        SimpleDateFormat format = new SimpleDateFormat(messages[13]);
        // The client's zone is applied here so the sent time matches what getModTime parses back.
        format.setTimeZone(this.getTimeZone());
        this.sendCommand(messages[14] + format.format(date) + " " + fileName);
    }

    public synchronized Date getModTime(String fileName) throws InetException {
        Assert.notNull(fileName);
        this.ensureConnected();
        String reply = this.sendCommand(messages[14] + fileName);
        // The first token of the reply is the reply code, the second the timestamp.
        StringTokenizer tokenizer = new StringTokenizer(reply);
        try {
            tokenizer.nextToken();
            SimpleDateFormat format = new SimpleDateFormat(messages[13]);
            format.setTimeZone(this.getTimeZone());
            // Any parse failure, including a reply with a single token, becomes an InetException
            // carrying the raw reply.
            return format.parse(tokenizer.nextToken());
        } catch (Exception e) {
            throw new InetException(reply);
        }
    }

    public synchronized long getFileSize(String fileName) throws InetException {
        Assert.notNull(fileName);
        this.ensureConnected();
        String reply = this.sendCommand(messages[46] + fileName);
        StringTokenizer tokenizer = new StringTokenizer(reply);
        try {
            tokenizer.nextToken();
            // Example: for a reply "213 1048576" the code is skipped and 1048576 is returned.
            return Long.parseLong(tokenizer.nextToken());
        } catch (Exception e) {
            throw new InetException(reply);
        }
    }

    public synchronized void setListParser(ListingParser listParser) {
        // Null is rejected, so an explicit parser can be replaced but not cleared.
        Assert.notNull(listParser);
        this.listParser = listParser;
    }

    public ListingParser getListParser() {
        return this.listParser;
    }

    public synchronized void setHost(String host) {
        Assert.notNull(host);
        // Changing the host of a live session is refused; the probe in ensureNotConnected decides
        // what counts as live.
        this.ensureNotConnected();
        this.host = host;
    }

    public synchronized void setHost(String host, boolean reset) {
        Assert.notNull(host);
        if (stateFlag == 0) {
            // Only with reset true is a live session refused; with false the host changes even
            // while connected, and with a non-zero stateFlag nothing changes.
            if (reset) {
                this.ensureNotConnected();
            }
            this.host = host;
        }
    }

    public synchronized String getHost() {
        return this.host;
    }

    public synchronized InputStream openInputStream(String fileName, long restartPoint) throws IOException {
        try {
            this.configureDataConnection();
            // REST is sent only for positive offsets, and it has to precede RETR so the server
            // starts at that byte.
            if (restartPoint > 0L) {
                this.connection.restart(Long.toString(restartPoint));
            }
            Socket dataSocket = this.connection.openRetrieveSocket(fileName);
            // The caller owns the returned stream and its socket; InetException is turned into
            // IOException carrying only its message.
            return new SocketInputStream(this, dataSocket);
        } catch (InetException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void setRetryCount(int retryCount) {
        // Zero is allowed, negative counts are rejected.
        Assert.notLessThan(retryCount, 0L, messages[42] + retryCount);
        this.ensureNotConnected();
        this.retryCount = retryCount;
    }

    public synchronized int getRetryCount() {
        return this.retryCount;
    }

    public synchronized void setLocalDirectory(File path) {
        Assert.notNull(path);
        // The path must exist and be a directory; both checks share one message.
        Assert.isTrue(path.exists(), messages[19] + path);
        Assert.isTrue(path.isDirectory(), messages[19] + path);
        this.localDirectory = path;
    }

    public synchronized File getLocalDirectory() {
        // Filled on first access from the process working directory.
        if (this.localDirectory == null) {
            this.initLocalDirectory();
        }
        return this.localDirectory;
    }

    public synchronized Enumeration listLocalFiles() {
        return new FileWalker(this.getLocalDirectory().toString(), "", false, true, false);
    }

    public Enumeration listDataMatching(String filterString, String nameFilter) throws InetException {
        Socket socket = null;
        BufferedReader reader = null;
        Matcher matcher = this.getCollator(nameFilter);
        this.ensureConnected();
        this.configureDataConnection();
        try {
            // Uses the machine-readable listing command and parses it with the fixed machine
            // parser, whatever listParser is set to.
            socket = this.connection.openMachineListSocket(filterString);
            reader = new BufferedReader(this.createReader(this.wrapInputStream(socket)));
            Vector list = new Vector<>();
            Enumeration entries = MACHINE_LIST_PARSER.parseLines(reader);
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry) entries.nextElement();
                // A null nameFilter makes getCollator return a matcher that accepts everything.
                if (matcher.matches(entry.getFilename())) {
                    list.addElement(entry);
                }
            }
            this.applyListeners(new ListingEvent(this, list.elements()));
            return list.elements();
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            // Cleanup order: compression stream, reader, socket, then the pending server reply is
            // consumed.
            if (this.isCompressing() && this.inflater != null) {
                this.closeInflater();
            }
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(socket);
            this.trimIdleConnection();
        }
    }

    public Enumeration listData(String path) throws InetException {
        // Null filter, so every entry of the machine listing is returned.
        return this.listDataMatching(path, null);
    }

    public FileEntry getEntry(String filePath) throws InetException {
        FileInfoReader reader = new FileInfoReader();
        reader.setPath(filePath);
        reader.setCommandSource(new SessionAdapter(this.connection));
        // The reader queries the server for one path through the current session.
        return reader.read();
    }

    public synchronized int getTransferType() {
        return this.transferMode.getType();
    }

    public synchronized Enumeration listRemote(String nameFilter) throws InetException {
        Assert.notNull(nameFilter);
        this.ensureConnected();
        this.configureDataConnection();
        // Returns the raw name-list lines without parsing them into entries.
        return this.readLines(this.connection.openNameListSocket(nameFilter)).elements();
    }

    public synchronized Enumeration listRemoteFiles() throws InetException {
        return this.listRemote("");
    }

    public synchronized OutputStream openOutputStream(String targetFile, long restartPoint, boolean append) throws IOException {
        try {
            this.configureDataConnection();
            // append picks the append command instead of store; the caller owns and closes the
            // returned stream.
            Socket dataSocket = append ? this.connection.openAppendSocket(targetFile) : this.connection.openStoreSocket(targetFile);
            return new SocketOutputStream(this, dataSocket);
        } catch (InetException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void setRemoteMode(String mode) throws InetException {
        // Without a session this fails with a checked InetException instead of the
        // IllegalStateException of ensureConnected.
        if (this.connection == null) {
            throw new InetException(messages[10]);
        }
        this.connection.setRemoteMode(mode);
    }

    public String getRemoteMode() throws InetException {
        if (this.connection == null) {
            throw new InetException(messages[10]);
        }
        return this.connection.getRemoteMode();
    }

    public synchronized void setAutoDetect(boolean autoDetectType) {
        this.autoDetectType = autoDetectType;
    }

    public synchronized boolean isAutoDetect() {
        return this.autoDetectType;
    }

    public synchronized void setLoginPassword(String password) {
        Assert.notNull(password);
        // Same value as setPassword, but this one rejects null and refuses changes while
        // connected.
        this.ensureNotConnected();
        this.password = password;
    }

    public synchronized String getPassword() {
        return this.password;
    }

    public synchronized void setPort(int port) {
        this.ensureNotConnected();
        this.port = port;
    }

    public synchronized int getPort() {
        return this.port;
    }

    public void setDataAddress(String dataAddress) {
        this.dataAddress = dataAddress;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setDataAddress(this.dataAddress);
        }
    }

    public String getDataAddress() {
        return this.dataAddress;
    }

    public void setProtection(char level) throws InetException {
        this.connection.setProtection(level);
    }

    public synchronized int getReplyCode() {
        try {
            // Returns -1 whenever the last reply cannot be read, including when no session exists
            // yet.
            return this.connection.getReply().getCode();
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setReceiveBufferSize(receiveBufferSize);
        }
    }

    public synchronized void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setSendBufferSize(sendBufferSize);
        }
    }

    public void setTrustStore(KeyStore trustStore) throws InetException {
        this.auth.setTrustStore(trustStore);
        this.sslContext = null;
    }

    public void loadTrustStore(String file, String password) throws InetException {
        this.auth.loadTrustStore(file, password);
        this.sslContext = null;
    }

    public void loadTrustStore(String file, String password, String storeType) throws InetException {
        this.auth.setStoreType(storeType);
        this.loadTrustStore(file, password);
    }

    public void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setVerifyPeer(verifyPeer);
        }
    }

    public boolean isVerifyPeer() {
        return this.verifyPeer;
    }

    public synchronized String getSystemType() throws InetException {
        this.ensureConnected();
        return this.connection.getSystemType();
    }

    public synchronized void setTimeout(int timeoutInMillis) {
        // Zero is accepted, negative values are not.
        Assert.notLessThan(timeoutInMillis, 0L, messages[30] + timeoutInMillis);
        this.ensureNotConnected();
        this.timeout = timeoutInMillis;
    }

    public synchronized int getTimeoutValue() {
        return this.timeout;
    }

    public synchronized void setAccount(String account) {
        Assert.notNull(account);
        this.ensureNotConnected();
        this.account = account;
    }

    public synchronized String getAccount() {
        return this.account;
    }

    public synchronized void setExtended(boolean extended) {
        this.extended = extended;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setExtended(extended);
        }
    }

    public synchronized boolean isExtended() {
        return this.extended;
    }

    public synchronized void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        Session session = this.connection;
        if (stateFlag != 0 || session != null) {
            this.connection.setAutoRetry(autoRetry);
        }
    }

    public synchronized boolean isAutoRetry() {
        return this.autoRetry;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setHandler(ClientHandler handler) {
        this.assignHandler(handler);
    }

    public void assignHandler(ClientHandler handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    public ClientHandler getHandler() {
        return this.handler;
    }

    public void addListener(FtpListener listener) {
        Assert.notNull(listener);
        // Clones, adds, then swaps the reference under the lock, so an applyListeners loop already
        // running keeps iterating the old list untouched.
        LinkedList tempList = (LinkedList) this.listeners.clone();
        tempList.add(listener);
        synchronized (this) {
            this.listeners = tempList;
        }
    }

    public synchronized void renameRemote(String oldName, String newName) throws InetException {
        // Sent as one raw command built from two fixed parts around the names, not through the
        // session's rename, so no RenameEvent is raised.
        this.sendCommand(messages[39] + oldName + messages[40] + "" + newName + "");
    }

    public synchronized boolean verifyFile(File file, String expectedChecksum) throws InetException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // The local checksum is computed from this stream and compared with the server's value
            // for expectedChecksum, which is sent as the remote path.
            return this.verifyChecksum(stream, expectedChecksum);
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    public synchronized boolean verifyBytes(byte[] data, String expectedChecksum) throws InetException {
        // The byte array is hashed in memory and compared with the remote checksum the same way.
        return this.verifyChecksum(new ByteArrayInputStream(data), expectedChecksum);
    }

    public void quit() throws InetException {
        // Only asks the server to end the session; the local session object is left for
        // disconnect.
        this.ensureConnected();
        this.connection.quit();
    }

    public synchronized void connect() throws InetException {
        this.connect(true);
    }

    public synchronized void connect(boolean withSync) throws InetException {
        // A session that still answers is torn down first, so connect always starts a fresh one.
        if (this.checkConnection()) {
            this.disconnect();
        }
        ConnectionParameters parameters;
        // Without a proxy host the proxy fields are left out of the parameters entirely.
        if (this.proxyHost == null) {
            parameters = new ConnectionParameters(this.host, this.port, this.timeout);
        } else {
            parameters = new ConnectionParameters(this.host, this.port, this.timeout, this.proxyHost, this.proxyPort,
                    this.proxyUser, this.proxyPassword, this.proxyType);
        }
        this.logger.log(messages[7] + this.host + messages[8] + this.port);
        // An explicit context wins; otherwise one is built from auth on every connect.
        SSLContext context = this.sslContext != null ? this.sslContext : this.auth.createContext();
        this.connection = this.sessionFactory.createSession(this, parameters, context, this.cipherSuites, this.logger);
        // Clears any transfer left recorded on a session the factory may hand back.
        this.connection.currentTransfer = null;
        // Settings made while disconnected are applied here, before login, so they govern the
        // first command.
        this.connection.setReceiveBufferSize(this.receiveBufferSize);
        this.connection.setSendBufferSize(this.sendBufferSize);
        this.connection.setExtended(this.isExtended());
        this.connection.setAutoRetry(this.isAutoRetry());
        this.connection.setPassiveMode(this.isPassive());
        if (this.dataAddress != null) {
            this.connection.setDataAddress(this.dataAddress);
        }
        // ConnectedEvent fires once the socket exists, before login, so listeners may see it even
        // when the login fails.
        this.applyListeners(new ConnectedEvent(this, this.host));
        if (withSync) {
            // withSync false skips login, type detection and the binary TYPE command, leaving
            // those to the caller.
            this.establishSession();
        }
        // A failed feature read leaves the list empty and isFeatureListRead false but does not
        // fail the connect.
        this.readFeatureList();
        try {
            // A failed PWD is ignored, so workingDirectory keeps its previous value, null on the
            // very first connect.
            this.workingDirectory = this.readPath();
        } catch (Exception e) {
            // working directory stays unknown
        }
        if (this.compression) {
            // Compression becomes active only when the server lists the feature; otherwise the
            // flag stays off.
            this.enableCompressionMode();
            return;
        }
        this.compressionActive = false;
    }

    private void readFeatureList() {
        try {
            // The vector is replaced before reading; readFeatures builds its whole result before
            // returning, so a failure leaves it empty rather than holding the previous session's
            // lines.
            this.featureList = new Vector<>();
            Enumeration entries = this.readFeatures();
            while (entries.hasMoreElements()) {
                this.featureList.add(entries.nextElement().toString());
            }
            this.featureListRead = true;
        } catch (InetException e) {
            this.featureListRead = false;
        }
    }

    public boolean isFeatureListRead() {
        return this.featureListRead;
    }

    public synchronized void removeDirectory(String path, boolean clearIfExists) throws InetException {
        Assert.notNull(path);
        this.ensureConnected();
        if (clearIfExists) {
            // clearDirectory empties the tree and then removes the directory through
            // removeDirectory, which raises DeleteDirectoryEvent for each directory removed.
            this.clearDirectory(path);
            return;
        }
        this.connection.removeDirectory(path);
        this.applyListeners(new DeleteDirectoryEvent(this, path, this.workingDirectory));
    }

    public synchronized void removeDirectory(String path) throws InetException {
        this.removeDirectory(path, false);
    }

    public synchronized void deleteFile(String name) throws InetException {
        Assert.notNull(name);
        this.ensureConnected();
        // The event reports the name as given together with the cached working directory.
        this.connection.deleteFile(name);
        this.applyListeners(new DeleteFileEvent(this, name, this.workingDirectory));
    }

    public synchronized void disconnect() {
        Session session = this.connection;
        // Disconnecting without a session, or with a closed one, does nothing and raises no event.
        if (session == null) {
            return;
        }
        if (session.isClosed()) {
            return;
        }
        // Any running transfer is aborted first and its errors are ignored, then the session is
        // closed and DisconnectedEvent is raised.
        this.closeSessionQuietly();
        this.connection.disconnect();
        this.applyListeners(new DisconnectedEvent(this, this.host));
    }

    public synchronized void retrieveTo(OutputStream out, String fileName) throws InetException {
        this.retrieveTo(out, fileName, 0L);
    }

    public synchronized File downloadFile(String dstFile, String srcFile) throws InetException {
        // The file is opened before the transfer, so an existing local file of that name is
        // truncated at once.
        File file = new File(this.getLocalDirectory(), dstFile);
        OutputStream out = openFileOutput(file);
        try {
            // Set before the transfer because the DownloadEvent raised inside retrieveTo reads
            // this file's path.
            this.currentFile = file;
            this.retrieveTo(out, srcFile);
        } catch (InetException e) {
            // Only a file that stayed empty is deleted; partial content is kept, for example for
            // resumeDownload.
            if (file.length() == 0L) {
                file.delete();
            }
            throw e;
        } finally {
            IoUtils.closeQuietly(out);
            // Runs in finally, so the timestamp copy, and its getModTime command, also runs after
            // a failed download.
            if (this.isPreserveTimestamps()) {
                if (file.setLastModified(this.getModTime(srcFile).getTime())) {
                    this.logger.log(messages[34] + file.getAbsolutePath() + messages[21] + new Date(file.lastModified()) + "");
                } else {
                    this.logger.log(messages[34] + file.getAbsolutePath() + messages[35]);
                }
            }
        }
        return file;
    }

    public synchronized File downloadFile(String name) throws InetException {
        return this.downloadFile(name, name);
    }

    public synchronized void downloadDirectory(String name) throws InetException {
        Assert.notNull(name);
        this.ensureConnected();
        // The remote and local directories are saved and restored in finally, so a recursive call
        // returns to its parent even when a file fails.
        String saveDir = this.workingDirectory;
        this.changeDirectory(name);
        File lclDir = this.getLocalDirectory();
        try {
            String localName = normalizePath(name);
            // The remote name reduced by normalizePath becomes a local subdirectory; a name
            // isRootName accepts keeps the current local directory.
            if (!localName.equals(ROOT_PATH)) {
                this.setLocalDirectory(this.ensureLocalDirectory(localName));
            }
            Enumeration entries = this.listCurrent();
            while (entries.hasMoreElements()) {
                // On abort the loop returns, but finally still restores both directories.
                if (this.isAborted()) {
                    return;
                }
                FileEntry entry = (FileEntry) entries.nextElement();
                // Each entry name is checked to resolve inside the local directory before anything
                // is written, so a listed name cannot reach outside it.
                checkLocalEntry(this.getLocalDirectory(), entry.getFilename());
                if (!entry.isDirectory()) {
                    this.downloadFile(entry.getFilename());
                    continue;
                }
                // Entries isRootEntry reports are skipped, which keeps the recursion from
                // re-entering the same or the parent directory.
                if (!isRootEntry(entry)) {
                    this.downloadDirectory(entry.getFilename());
                }
            }
        } finally {
            this.changeDirectory(saveDir);
            this.setLocalDirectory(lclDir);
        }
    }

    public synchronized void downloadDirectoryWithRetry(String remoteDir, int retryCount, boolean isDelResume) throws InetException {
        // A timeout of 0 means no pause between attempts.
        this.downloadDirectoryWithRetry(remoteDir, retryCount, 0, isDelResume);
    }

    public synchronized void downloadDirectoryWithRetry(String remoteDir, int retryCount, int timeout, boolean isDelResume) throws InetException {
        Assert.notNull(remoteDir);
        this.ensureConnected();
        String saveDir = this.workingDirectory;
        this.changeDirectory(remoteDir);
        File lclDir = this.getLocalDirectory();
        boolean success = false;
        String path = normalizePath(remoteDir);
        if (!path.equals(ROOT_PATH)) {
            this.setLocalDirectory(this.ensureLocalDirectory(path));
        }
        // Full remote paths of every file below the target are collected once; each attempt works
        // from what is left in this vector.
        Vector localFiles = this.collectFiles(remoteDir);
        // collectPaths returns only empty remote directories, since directories holding files are
        // created on the way while their files download.
        this.createLocalDirectories(this.collectPaths(remoteDir), new File(remoteDir));
        String tree = this.workingDirectory;
        File localDir2 = this.getLocalDirectory();
        // Example: retryCount 2 allows attempts 0, 1 and 2, three tries in all; a failure on the
        // last one throws with the message only.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            if (this.isAborted()) {
                return;
            }
            try {
                this.downloadFiles(tree, localDir2, isDelResume, localFiles);
                success = true;
            } catch (Exception e) {
                if (attempt >= retryCount) {
                    throw new InetException(e.getMessage());
                }
                try {
                    // timeout is in seconds; example: timeout 5 pauses 5000 ms before the
                    // reconnect.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException interrupted) {
                    // retry right away
                }
                // The session is rebuilt before the next try, and connect's login refreshes the
                // working directory.
                this.disconnect();
                this.connect();
            }
            // Directories are restored only on success; the abort and final-failure exits leave
            // them where the last file was.
            if (success) {
                this.changeDirectory(saveDir);
                this.setLocalDirectory(lclDir);
                return;
            }
        }
    }

    private void downloadFiles(String tree, File lclDir, boolean isDelResume, Vector localFiles) throws IOException, InetException {
        File rootDir = new File(tree);
        // Takes files from the head of the list and removes each one only after it succeeded, so a
        // retry starts again at the file that failed.
        while (localFiles.size() > 0) {
            if (this.isAborted()) {
                return;
            }
            // Both directories are reset to the tree roots for every file, because the previous
            // file may have left them inside a subdirectory.
            this.changeDirectory(tree);
            this.setLocalDirectory(lclDir);
            String fileName = (String) localFiles.elementAt(0);
            File srcFile = new File(fileName);
            // The file's directory relative to the remote root decides which subdirectory to enter
            // remotely and to create locally.
            String dirPath = FileUtil.relativeDirectory(rootDir, srcFile);
            if (dirPath != null && !dirPath.equals("")) {
                checkLocalEntry(lclDir, dirPath);
                this.changeDirectory(dirPath);
                this.setLocalDirectory(this.ensureLocalDirectory(dirPath));
            }
            checkLocalEntry(this.getLocalDirectory(), srcFile.getName());
            this.downloadFile(srcFile.getName());
            File fileDest = new File(this.getLocalDirectory() + "" + srcFile.getName());
            // Checksum verification runs only for non-empty files, only when the caller asked for
            // it, and only when the server lists the checksum feature.
            if (fileDest.length() > 0L && isDelResume && this.hasFeature(messages[4])) {
                String workingPath = this.workingDirectory;
                if (!workingPath.endsWith("")) {
                    if (!workingPath.endsWith("")) {
                        workingPath = workingPath + "";
                    }
                }
                if (!this.verifyFile(fileDest, workingPath + srcFile.getName())) {
                    // A mismatch throws, which the retry loop treats like any other failed file.
                    throw new InetException(messages[5]);
                }
            }
            localFiles.remove(0);
        }
    }

    public void downloadDirectoryWithRetry(String remoteDir, int retryCount, boolean appendAll, int threadCount) throws InetException {
        this.downloadDirectoryWithRetry(remoteDir, retryCount, 0, appendAll, threadCount);
    }

    public synchronized void downloadDirectoryWithRetry(String remoteDir, int retryCount, int timeout, boolean appendAll, int threadCount) throws InetException {
        // Zero or one thread falls back to the sequential retry download; only counts of two or
        // more start workers.
        if (threadCount == 0) {
            this.downloadDirectoryWithRetry(remoteDir, retryCount, timeout, appendAll);
            return;
        }
        if (threadCount == 1) {
            this.downloadDirectoryWithRetry(remoteDir, retryCount, timeout, appendAll);
            return;
        }
        // Negative counts are rejected only after the 0 and 1 cases, with the bad value in the
        // message.
        if (threadCount < 0) {
            throw new InetException(messages[3] + threadCount + messages[2]);
        }
        String lastDstDir = this.readPath();
        this.changeDirectory(remoteDir);
        File lclDir = this.getLocalDirectory();
        boolean success = false;
        String localName = normalizePath(remoteDir);
        if (!localName.equals(ROOT_PATH)) {
            this.setLocalDirectory(this.ensureLocalDirectory(localName));
            String targetPath = this.getLocalDirectory().getPath();
            try {
                File stampedFile = this.getLocalDirectory();
                // The new local directory takes the remote directory's modification time; a
                // refusal by the file system is turned into an exception so that it lands in the
                // same log-only branch as a failed MDTM.
                if (!stampedFile.setLastModified(this.getModTime(this.workingDirectory).getTime())) {
                    throw new InetException(targetPath);
                }
                this.getLogStream().println(messages[38] + stampedFile.getAbsolutePath() + messages[37]);
            } catch (InetException e) {
                this.getLogStream().println(messages[38] + targetPath + messages[22]);
            }
        }
        // As in the sequential variant, files are collected once and empty remote directories are
        // created locally before any worker starts.
        Vector localFiles = this.collectFiles(remoteDir);
        this.createLocalDirectories(this.collectPaths(remoteDir), new File(remoteDir));
        String saveDirectory = this.readPath();
        File localDir2 = this.getLocalDirectory();
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            if (this.isAborted()) {
                return;
            }
            try {
                this.downloadFilesParallel(saveDirectory, localDir2, appendAll, localFiles, threadCount);
                success = true;
            } catch (Exception e) {
                // Workers of the failed attempt are shut down first, so they do not run alongside
                // the next attempt's workers.
                this.stopAllWorkers();
                if (attempt >= retryCount) {
                    throw new InetException(e.getMessage());
                }
                try {
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException interrupted) {
                    // retry right away
                }
                this.disconnect();
                this.connect();
            }
            if (success) {
                this.changeDirectory(lastDstDir);
                this.setLocalDirectory(lclDir);
                return;
            }
        }
    }

    private void downloadFilesParallel(String remoteDir, File lclDir, boolean appendAll, Vector localFiles, int numOfThreads) throws IOException, InetException {
        this.transferThreads.clear();
        this.threadsByPath.clear();
        // Files are dealt from the full remaining list into one package per requested thread.
        int eachSize = localFiles.size();
        Vector separatedPackages = new Vector<>();
        for (int index = 0; index < numOfThreads; index++) {
            separatedPackages.add(new Vector());
        }
        // deal the files round-robin over the packages, one package per worker
        int threadIndex = 0;
        // Example: five files over three threads gives packages [f0, f3], [f1, f4] and [f2].
        for (int index = 0; index < eachSize; index++) {
            if (threadIndex >= separatedPackages.size()) {
                threadIndex = 0;
            }
            Vector pkg = (Vector) separatedPackages.get(threadIndex);
            pkg.add(localFiles.get(index));
            separatedPackages.setElementAt(pkg, threadIndex++);
        }
        for (int index = 0; index < separatedPackages.size(); index++) {
            Vector pkg = (Vector) separatedPackages.get(index);
            // Empty packages get no worker, so two files with four threads start only two workers.
            if (pkg.size() != 0) {
                DownloadWorker worker = new DownloadWorker(this, this, pkg, appendAll, remoteDir, this.localDirectory);
                this.transferThreads.add(worker);
                for (int item = 0; item < pkg.size(); item++) {
                    // Each path maps to its worker so stopThread can cancel the worker that owns a
                    // given file.
                    this.threadsByPath.put(pkg.get(item).toString(), worker);
                }
            }
        }
        for (int index = 0; index < this.transferThreads.size(); index++) {
            ((DownloadWorker) this.transferThreads.get(index)).start();
        }
        // Waits for the workers in order: index-- revisits the same worker after each 100 ms sleep
        // until it stops running, and the abort flag is checked on every pass.
        for (int index = 0; index < this.transferThreads.size(); index++) {
            DownloadWorker worker = (DownloadWorker) this.transferThreads.get(index);
            if (this.isAborted()) {
                this.stopAllWorkers();
                return;
            }
            if (worker.isRunning()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    // keep polling
                }
                index--;
            }
        }
    }

    public void stopAllWorkers() {
        for (int index = 0; index < this.transferThreads.size(); index++) {
            ((DownloadWorker) this.transferThreads.get(index)).shutdown();
        }
    }

    public void stopThread(String filePath) {
        // The path has to be one dealt to a worker in the last parallel download, or the map
        // lookup returns null.
        this.threadsByPath.get(filePath).stopTransfer();
    }

    public void abortTransfers() {
        // Sticky: every later bulk loop returns early until clearAborted resets the flag.
        this.aborted = true;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public synchronized String sendCommandAndLog(String cmd) throws InetException {
        Assert.notNull(cmd);
        this.ensureConnected();
        // Listeners see the command before it is sent, so they are told even when sending fails.
        this.applyListeners(new CommandEvent(this, cmd));
        return this.sendCommand(cmd);
    }

    public synchronized String sendCommand(String cmd) throws InetException {
        Assert.notNull(cmd);
        this.ensureConnected();
        // Returns the reply's text form; how failure replies are reported is left to the session.
        return this.connection.sendCommand(cmd).toString();
    }

    public void establishSession() throws InetException {
        // Order matters: login first, then SYST-based parser choice, then the binary type, so
        // every session starts in binary.
        this.sessionFactory.login(this.connection, this.account, this.password, this.keyAlias);
        this.detectServerType();
        this.setBinary();
    }

    public synchronized void makeRemoteDirectory(String pathName) throws InetException {
        Assert.notNull(pathName);
        this.ensureConnected();
        this.connection.makeDirectory(pathName);
        this.applyListeners(new CreateDirectoryEvent(this, pathName, this.workingDirectory));
    }

    public synchronized void changeDirectoryPath(String remotePath) throws InetException {
        String saveDir = this.workingDirectory;
        // Example: working directory /home/a and remotePath /home/a/b/c leaves /b/c, so only the
        // elements below the current directory are walked.
        if (remotePath.indexOf(saveDir) == 0) {
            remotePath = remotePath.substring(saveDir.length());
        }
        StringTokenizer pathElements = new StringTokenizer(remotePath, "");
        while (pathElements.hasMoreElements()) {
            String pathElement = (String) pathElements.nextElement();
            try {
                this.changeDirectory(pathElement);
            } catch (InetException e) {
                this.makeRemoteDirectory(pathElement);
                this.changeDirectory(pathElement);
            }
        }
        // Returns to the starting directory, so the created path is not left as the working
        // directory.
        this.changeDirectory(saveDir);
    }

    public synchronized File ensureLocalDirectory(String path) {
        Assert.notNull(path);
        File localDir = new File(this.getLocalDirectory(), path);
        if (!localDir.exists()) {
            // The mkdirs result is not checked; the File is returned whether or not the directory
            // could be created.
            localDir.mkdirs();
        }
        return localDir;
    }

    public synchronized void deleteMatching(String filterString) throws InetException {
        Matcher matcher = this.getCollator(filterString);
        // The listing is taken before deleting anything; matching directories go through
        // removeDirectory without clearing, so only empty ones can be removed.
        Enumeration entries = this.listCurrent();
        while (entries.hasMoreElements()) {
            if (this.isAborted()) {
                return;
            }
            FileEntry entry = (FileEntry) entries.nextElement();
            String entPath = entry.getFilename();
            if (matcher.matches(entPath)) {
                if (entry.isDirectory()) {
                    this.removeDirectory(entPath);
                } else {
                    this.deleteFile(entPath);
                }
            }
        }
    }

    public synchronized void downloadList(Enumeration fileList) throws InetException {
        while (fileList.hasMoreElements()) {
            if (this.isAborted()) {
                return;
            }
            // Each element is turned into a name through toString and downloaded under the same
            // local name.
            String name = fileList.nextElement().toString();
            if (name != null) {
                this.downloadFile(name);
            }
        }
    }

    public synchronized void downloadMatching(String filterString) throws InetException {
        Matcher matcher = this.getCollator(filterString);
        Enumeration entries = this.listCurrent();
        while (entries.hasMoreElements()) {
            if (this.isAborted()) {
                return;
            }
            FileEntry entry = (FileEntry) entries.nextElement();
            String entPath = entry.getFilename();
            if (!entry.isDirectory() && matcher.matches(entPath)) {
                this.downloadFile(entPath);
            }
        }
    }

    public synchronized void uploadList(Enumeration fileList) throws InetException {
        while (fileList.hasMoreElements()) {
            if (this.isAborted()) {
                return;
            }
            // Elements are cast to String, so a list holding File objects would fail with
            // ClassCastException.
            String localName = (String) fileList.nextElement();
            if (localName != null) {
                this.uploadFile(localName);
            }
        }
    }

    public synchronized void uploadMatching(String filterString) throws InetException {
        Matcher matcher = this.getCollator(filterString);
        File[] localList = this.getLocalDirectory().listFiles();
        for (int index = 0; index < localList.length; index++) {
            if (this.isAborted()) {
                return;
            }
            if (matcher.matches(localList[index].getName())) {
                // A matching subdirectory goes through uploadFile and from there to
                // uploadDirectory.
                this.uploadFile(localList[index]);
            }
        }
    }

    public synchronized String noop() throws InetException {
        this.ensureConnected();
        return this.connection.noop().toString();
    }

    public String readReply() throws InetException {
        // Reads one more reply from the session without checking that it is connected.
        return this.connection.readReply().toString();
    }

    public void removeListener(FtpListener listener) {
        // Same copy-and-swap as addListener; removing a listener that is not registered leaves the
        // list unchanged.
        LinkedList tempList = (LinkedList) this.listeners.clone();
        tempList.remove(listener);
        synchronized (this) {
            this.listeners = tempList;
        }
    }

    public synchronized void rename(String oldName, String newName) throws InetException {
        Assert.notNull(oldName);
        Assert.notNull(newName);
        this.ensureConnected();
        this.connection.rename(oldName, newName);
        this.applyListeners(new RenameEvent(this, oldName, newName, this.workingDirectory));
    }

    public void clearAborted() {
        this.aborted = false;
    }

    public synchronized File resumeDownload(String fileName, long restartPoint) throws InetException {
        return this.resumeDownloadTo(fileName, fileName, restartPoint);
    }

    public synchronized File resumeDownloadTo(String dstFile, String srcFile, long restartPoint) throws InetException {
        if (restartPoint == 0L) {
            // Offset 0 is an ordinary download, which truncates the local file first.
            return this.downloadFile(dstFile, srcFile);
        }
        File file = new File(this.getLocalDirectory(), dstFile);
        this.currentFile = file;
        // Incoming bytes go to a temporary segment file in the local directory, named by the
        // current time in milliseconds, and are merged afterwards.
        File lastSegment = new File(this.getLocalDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + messages[12]);
        FileOutputStream out = null;
        RandomAccessFile writer = null;
        BufferedInputStream in = null;
        InetException failure = null;
        try {
            out = new FileOutputStream(lastSegment);
            try {
                // A transfer error is held back so that the bytes already received are still
                // merged before it is thrown.
                this.retrieveTo(out, srcFile, restartPoint);
            } catch (InetException e) {
                // whatever arrived is still appended, then the error is thrown
                failure = e;
            }
            writer = new RandomAccessFile(file, messages[11]);
            // Example: with restartPoint 1000 and 500 bytes received, the target's bytes 1000 to
            // 1499 are overwritten and earlier bytes stay as they are.
            writer.seek(restartPoint);
            in = new BufferedInputStream(new FileInputStream(lastSegment));
            byte[] buffer = new byte[this.getBufferSize()];
            int count = in.read(buffer);
            while (count != -1) {
                writer.write(buffer, 0, count);
                count = in.read(buffer);
            }
            // Rethrown only after the merge, so a retry can resume from the longer file.
            if (failure != null) {
                throw failure;
            }
            return file;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            closeQuietly(writer);
            // The segment file is deleted in every case, after all three streams are closed.
            lastSegment.delete();
        }
    }

    public synchronized void resumeUpload(File file, long restartPoint) throws InetException {
        this.resumeUploadAs(file, file.getName(), restartPoint);
    }

    public synchronized void resumeUploadAs(File file, String remoteName, long restartPoint) throws InetException {
        Assert.notNull(file);
        this.ensureConnected();
        this.currentFile = file;
        // Example: a 10000-byte file resumed at 4000 reports 6000 expected bytes to the copy.
        long totalSize = file.length() - restartPoint;
        InputStream in = openFileInput(file);
        Socket dataSocket = null;
        OutputStream out = null;
        boolean failure = false;
        try {
            in.skip(restartPoint);
            this.configureDataConnection();
            // REST has to precede STOR so the server appends at the same offset the local stream
            // was skipped to.
            this.connection.restart(Long.toString(restartPoint));
            dataSocket = this.connection.openStoreSocket(remoteName);
            out = dataSocket.getOutputStream();
            this.copyStream(in, out, remoteName, totalSize, restartPoint);
        } catch (InetException e) {
            failure = true;
            throw e;
        } catch (IOException e) {
            failure = true;
            throw new InetException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(dataSocket);
            // The pending completion reply is read before the follow-up commands below.
            this.trimIdleConnection();
            try {
                // Only after a successful upload: a dead session is rebuilt first, then the remote
                // timestamp is set; a failure here is only logged.
                if (!failure) {
                    if (!this.checkConnection()) {
                        this.connect();
                        this.clearAborted();
                    }
                    if (this.isPreserveUploadTimestamps() && !this.isAborted()) {
                        Date modTime = new Date(file.lastModified());
                        this.setModTimeInZone(remoteName, modTime);
                        this.getLogStream().println(messages[28] + remoteName + messages[21] + modTime.toString() + "");
                    }
                }
            } catch (InetException e) {
                this.getLogStream().println(messages[28] + remoteName + messages[29]);
            }
        }
    }

    public synchronized void resumeUpload(String file, long restartPoint) throws InetException {
        this.resumeUploadAs(file, file, restartPoint);
    }

    public synchronized void resumeUploadAs(String file, String dstFile, long restartPoint) throws InetException {
        this.resumeUploadAs(new File(this.getLocalDirectory(), file), dstFile, restartPoint);
    }

    public synchronized void uploadFileAs(File file, String dstFile, boolean isAppend) throws InetException {
        boolean failure = false;
        // Anything that is not a regular file is uploaded as a directory, and dstFile and isAppend
        // are then ignored.
        if (!file.isFile()) {
            this.uploadDirectory(file);
            return;
        }
        InputStream in = openFileInput(file);
        // The remote directory is read before the transfer so a reconnect afterwards can return to
        // it.
        String workingDir = this.readPath();
        try {
            // Set before the transfer because copyStream's UploadEvent reads this file's path.
            this.currentFile = file;
            this.transferStream(in, dstFile, isAppend, file.length(), 0L, false);
        } catch (InetException e) {
            failure = true;
            throw e;
        } finally {
            IoUtils.closeQuietly(in);
            try {
                if (!failure) {
                    if (!this.checkConnection()) {
                        this.connect();
                        this.clearAborted();
                        this.changeDirectory(workingDir);
                    }
                    // The zone-aware timestamp command is tried first; if it fails, the catch
                    // below tries the plain command and only logs when both fail.
                    if (this.isPreserveUploadTimestamps() && !this.isAborted()) {
                        Date modTime = new Date(file.lastModified());
                        this.setModTimeInZone(dstFile, modTime);
                        this.getLogStream().println(messages[28] + dstFile + messages[21] + modTime.toString() + "");
                    }
                }
            } catch (InetException e) {
                try {
                    Date modTime = new Date(file.lastModified());
                    this.setModTime(dstFile, modTime);
                    this.getLogStream().println(messages[28] + dstFile + messages[21] + modTime.toString() + "");
                } catch (InetException e2) {
                    this.getLogStream().println(messages[28] + dstFile + messages[29]);
                }
            }
        }
    }

    public synchronized void uploadFile(File file, boolean isAppend) throws InetException {
        this.uploadFileAs(file, file.getName(), isAppend);
    }

    public synchronized void uploadFileAs(File file, String dstFile) throws InetException {
        this.uploadFileAs(file, dstFile, false);
    }

    public synchronized void uploadFile(File file) throws InetException {
        this.uploadFile(file, false);
    }

    public synchronized void uploadFileAs(String file, File dstFile) throws InetException {
        // Without text in the first argument this is a plain upload under the local file's own
        // name.
        if (!StringUtil.hasText(file)) {
            this.uploadFile(dstFile, false);
            return;
        }
        // upload under a temporary name, then move it over the real one
        String targetFile;
        if (file.startsWith("")) {
            // The temporary remote name is the local file name joined with the given text, so the
            // real name is never half-written.
            targetFile = dstFile.getName() + file;
        } else {
            targetFile = dstFile.getName() + "" + file;
        }
        String saveDir = this.readPath();
        this.uploadFileAs(dstFile, targetFile);
        if (!this.checkConnection()) {
            this.connect();
            this.clearAborted();
            this.changeDirectory(saveDir);
        }
        // On abort the temporary file is left as it is and the real name is not touched.
        if (!this.aborted) {
            String targetName = dstFile.getName();
            try {
                // The old target is deleted first, and a missing target is ignored, so the rename
                // below can take its name.
                this.deleteFile(targetName);
            } catch (InetException e) {
                // the target may not exist yet
            }
            try {
                this.rename(targetFile, targetName);
            } catch (InetException e) {
                // the temporary file stays in place, and the caller learns of it
                throw e;
            }
        }
    }

    public synchronized void uploadFileAs(String file, String dstFile, boolean isAppend) throws InetException {
        // Relative names are resolved against the local directory.
        this.uploadFileAs(new File(this.getLocalDirectory(), file), dstFile, isAppend);
    }

    public synchronized void uploadFileAs(String file, String dstFile) throws InetException {
        this.uploadFileAs(file, dstFile, false);
    }

    public synchronized void uploadFile(String file, boolean isAppend) throws InetException {
        this.uploadFileAs(file, file, isAppend);
    }

    public synchronized void uploadFile(String file) throws InetException {
        this.uploadFile(file, false);
    }

    public synchronized void uploadBytes(byte[] bytes, String dstFile, boolean isAppend) throws InetException {
        // The array length is the exact expected size handed to the copy.
        this.transferStream(new ByteArrayInputStream(bytes), dstFile, isAppend, bytes.length, 0L, false);
    }

    public synchronized void uploadBytes(byte[] bytes, String dstFile) throws InetException {
        this.uploadBytes(bytes, dstFile, false);
    }

    public synchronized void uploadStream(InputStream in, String dstFile, boolean isAppend) throws InetException {
        int length;
        try {
            // available() is only an estimate of the stream's remaining bytes; -1 is passed when
            // even that fails.
            length = in.available();
        } catch (IOException e) {
            length = -1;
        }
        this.transferStream(in, dstFile, isAppend, length, 0L, false);
    }

    public synchronized void uploadStream(InputStream in, String dstFile) throws InetException {
        this.uploadStream(in, dstFile, false);
    }

    public synchronized void uploadDirectory(File dir) throws InetException {
        this.uploadDirectory(dir, null);
    }

    public synchronized void uploadDirectory(File dir, String appDstDir) throws InetException {
        Assert.notNull(dir);
        Assert.isTrue(dir.isDirectory(), messages[19] + dir);
        Assert.isTrue(dir.exists(), messages[19] + dir);
        try {
            // Creation errors are ignored, assuming the directory already exists; entering it
            // below fails if it really could not be created.
            this.makeRemoteDirectory(dir.getName());
        } catch (InetException e) {
            // the directory may already exist
        }
        String saveDir = this.workingDirectory;
        this.changeDirectory(dir.getName());
        File lclDir = this.getLocalDirectory();
        // The local directory is switched to dir so listLocalFiles walks it, and finally switches
        // it back.
        this.setLocalDirectory(dir);
        try {
            Enumeration files = this.listLocalFiles();
            while (files.hasMoreElements()) {
                if (this.isAborted()) {
                    return;
                }
                File file = (File) files.nextElement();
                if (file.isFile()) {
                    // With appDstDir holding text, each file goes up under a temporary name and is
                    // renamed afterwards.
                    this.uploadFileAs(appDstDir, file);
                    continue;
                }
                if (!isRootFile(file)) {
                    this.uploadDirectory(file, appDstDir);
                }
            }
        } finally {
            // Timestamps are set after returning to the parent, because dir.getName() is relative
            // to it.
            this.changeDirectory(saveDir);
            this.setLocalDirectory(lclDir);
            try {
                if (this.isPreserveUploadTimestamps()) {
                    Date date = new Date(dir.lastModified());
                    this.setModTimeInZone(dir.getName(), date);
                    this.logger.log(messages[20] + dir.getName() + messages[21] + date.toString() + "");
                }
            } catch (Exception e) {
                this.logger.log(messages[20] + dir.getName() + messages[22]);
            }
        }
    }

    public synchronized void uploadDirectoryWithRetry(File lclDir, int retryCount, boolean isDelResume) throws InetException {
        this.uploadDirectoryWithRetry(lclDir, retryCount, isDelResume, null);
    }

    public synchronized void uploadDirectoryWithRetry(File lclDir, int retryCount, boolean isDelResume, String appDstDir) throws InetException {
        this.uploadDirectoryWithRetry(lclDir, retryCount, 0, isDelResume, appDstDir);
    }

    public synchronized void uploadDirectoryWithRetry(File lclDir, int retryCount, boolean isDelResume, String appDstDir, int threadCount) throws InetException {
        this.uploadDirectoryWithRetry(lclDir, retryCount, 0, isDelResume, appDstDir, threadCount);
    }

    private void uploadEntries(Vector vector, File file) throws InetException {
        try {
            Enumeration entries = vector.elements();
            // The starting remote directory is read once, and each relative path is created from
            // it.
            String localPath = this.readPath();
            if (!localPath.endsWith("")) {
                if (!localPath.endsWith("")) {
                    localPath = localPath + "";
                }
            }
            while (entries.hasMoreElements()) {
                String path = (String) entries.nextElement();
                this.createRemotePath(FileUtil.relativePath(file, new File(path), false));
                // createRemotePath leaves the session in the deepest created directory, so it
                // returns to the start before the next path.
                this.changeDirectory(localPath);
            }
        } catch (IOException e) {
            throw new InetException(e.getMessage());
        }
    }

    public synchronized void uploadDirectoryWithRetry(File lclDir, int retryCount, int timeout, boolean appendAll, String targetPath, int threadCount) throws InetException {
        if (threadCount == 0) {
            this.uploadDirectoryWithRetry(lclDir, retryCount, timeout, appendAll, targetPath);
            return;
        }
        if (threadCount == 1) {
            this.uploadDirectoryWithRetry(lclDir, retryCount, timeout, appendAll, targetPath);
            return;
        }
        if (threadCount < 0) {
            throw new InetException(messages[3] + threadCount + messages[2]);
        }
        String lastDstDir = this.readPath();
        // A missing local directory fails with InetException here, where the sequential variant
        // uses Assert.
        if (!lclDir.exists()) {
            throw new InetException(messages[1] + lclDir.getAbsolutePath() + messages[0]);
        }
        boolean success = false;
        try {
            this.makeRemoteDirectory(lclDir.getName());
        } catch (InetException e) {
            // the directory may already exist
        }
        this.changeDirectory(lclDir.getName());
        File originalDir = this.getLocalDirectory();
        this.setLocalDirectory(lclDir);
        Vector localFiles = FileUtil.listFiles(lclDir);
        String tree = this.readPath();
        // The whole remote directory tree is created before the workers start, so they only have
        // to change into existing directories.
        this.uploadEntries(FileUtil.listDirectories(lclDir), lclDir);
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            if (this.isAborted()) {
                return;
            }
            try {
                this.uploadFilesParallel(tree, appendAll, targetPath, localFiles, lclDir, threadCount);
                success = true;
            } catch (Exception e) {
                // Workers of the failed attempt are shut down before the pause and the reconnect.
                this.stopDirWorkers();
                if (attempt >= retryCount) {
                    throw new InetException(e.getMessage());
                }
                try {
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException interrupted) {
                    // retry right away
                }
                this.disconnect();
                this.connect();
            }
            if (success) {
                this.changeDirectory(lastDstDir);
                this.setLocalDirectory(originalDir);
                return;
            }
        }
    }

    private void uploadFilesParallel(String remoteDir, boolean type, String appName, Vector localFiles, File mainDir, int numOfThreads) throws InetException, IOException {
        this.transferWorkers.clear();
        this.workersByFile.clear();
        int eachSize = localFiles.size();
        Vector separatedPackages = new Vector<>();
        for (int index = 0; index < numOfThreads; index++) {
            separatedPackages.add(new Vector());
        }
        // deal the files round-robin over the packages, one package per worker
        int threadIndex = 0;
        // Same round-robin deal as the download: with seven files over three threads, the packages
        // hold 3, 2 and 2 files.
        for (int index = 0; index < eachSize; index++) {
            if (threadIndex >= separatedPackages.size()) {
                threadIndex = 0;
            }
            Vector pkg = (Vector) separatedPackages.get(threadIndex);
            pkg.add(localFiles.get(index));
            separatedPackages.setElementAt(pkg, threadIndex++);
        }
        for (int index = 0; index < separatedPackages.size(); index++) {
            Vector pkg = (Vector) separatedPackages.get(index);
            if (pkg.size() != 0) {
                UploadWorker worker = new UploadWorker(this, this, appName, pkg, remoteDir, mainDir, type);
                this.transferWorkers.add(worker);
                for (int item = 0; item < pkg.size(); item++) {
                    this.workersByFile.put(pkg.get(item).toString(), worker);
                }
            }
        }
        for (int index = 0; index < this.transferWorkers.size(); index++) {
            ((UploadWorker) this.transferWorkers.get(index)).start();
        }
        for (int index = 0; index < this.transferWorkers.size(); index++) {
            UploadWorker worker = (UploadWorker) this.transferWorkers.get(index);
            if (this.isAborted()) {
                this.stopDirWorkers();
                return;
            }
            // Polls each worker in turn every 100 ms until it has stopped, checking the abort flag
            // on every pass.
            if (worker.isRunning()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    // keep polling
                }
                index--;
            }
        }
    }

    public void stopWorkerOf(String fileName) {
        // Only files dealt in the last parallel upload are mapped; any other name yields null from
        // the map.
        this.workersByFile.get(fileName).stopTransfer();
    }

    public void stopDirWorkers() {
        for (int index = 0; index < this.transferWorkers.size(); index++) {
            ((UploadWorker) this.transferWorkers.get(index)).shutdown();
        }
    }

    public synchronized int getFileCount(String remoteDir) {
        int size = 0;
        try {
            String workingDir = this.readPath();
            this.changeDirectory(remoteDir);
            // An error returns 0 or the count reached so far and skips the return to the saved
            // directory.
            size = this.collectFiles("").size();
            this.changeDirectory(workingDir);
            return size;
        } catch (InetException e) {
            return size;
        }
    }

    public synchronized long getTotalSize(String remoteDir) {
        long size = 0L;
        try {
            String workingDir = this.readPath();
            this.changeDirectory(remoteDir);
            Vector remoteFiles = this.collectFiles("");
            for (int index = 0; index < remoteFiles.size(); index++) {
                // Sends one SIZE command per file; when one fails, the sum collected so far is
                // returned.
                size += this.getFileSize(remoteFiles.elementAt(index).toString());
            }
            this.changeDirectory(workingDir);
            return size;
        } catch (InetException e) {
            return size;
        }
    }

    public synchronized void uploadDirectoryWithRetry(File lclDir, int threadCount, int timeout, boolean appendAll, String targetPath) throws InetException {
        Assert.notNull(lclDir);
        Assert.isTrue(lclDir.isDirectory(), messages[19] + lclDir);
        Assert.isTrue(lclDir.exists(), messages[19] + lclDir);
        String saveDir = this.workingDirectory;
        boolean success = false;
        try {
            this.makeRemoteDirectory(lclDir.getName());
        } catch (InetException e) {
            // the directory may already exist
        }
        this.changeDirectory(lclDir.getName());
        File lclDir2 = this.getLocalDirectory();
        this.setLocalDirectory(lclDir);
        Vector localFiles = FileUtil.listFiles(lclDir);
        // Remote directories mirroring every local subdirectory are created before the file loop.
        this.createRemoteDirectories(FileUtil.listDirectories(lclDir), lclDir, this.workingDirectory);
        String saveDirectory = this.workingDirectory;
        // The parameter named threadCount acts as the retry count here: the loop makes threadCount
        // + 1 attempts.
        for (int attempt = 0; attempt <= threadCount; attempt++) {
            if (this.isAborted()) {
                return;
            }
            try {
                this.transferDirectory(saveDirectory, appendAll, targetPath, localFiles, lclDir);
                success = true;
            } catch (Exception e) {
                if (attempt >= threadCount) {
                    throw new InetException(e.getMessage());
                }
                try {
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException interrupted) {
                    // retry right away
                }
                this.disconnect();
                this.connect();
            }
            if (success) {
                this.changeDirectory(saveDir);
                this.setLocalDirectory(lclDir2);
                return;
            }
        }
    }

    private void transferDirectory(String saveDirectory, boolean appendAll, String appName, Vector localFiles, File mainDir) throws InetException, IOException {
        while (localFiles.size() > 0) {
            if (this.isAborted()) {
                return;
            }
            String localPath = (String) localFiles.elementAt(0);
            File lclFile = new File(localPath);
            // The file's directory relative to the local root decides which remote subdirectory
            // receives it.
            String relPath = FileUtil.relativeDirectory(mainDir, lclFile);
            String remotePath = this.joinPath(saveDirectory, relPath);
            if (relPath != null && !relPath.equals("")) {
                try {
                    // The remote subdirectory is entered if it exists; otherwise it is created
                    // from the root of this upload.
                    this.changeDirectory(remotePath);
                } catch (Exception e) {
                    this.changeDirectory(saveDirectory);
                    this.createRemotePath(relPath);
                }
            }
            if (lclFile.isFile()) {
                // Each file goes through the temporary-name upload when appName has text,
                // otherwise straight under its own name.
                this.uploadFileAs(appName, lclFile);
                if (lclFile.length() > 0L && appendAll && this.hasFeature(messages[4])) {
                    String currentDir = this.workingDirectory;
                    if (!currentDir.endsWith("")) {
                        if (!currentDir.endsWith("")) {
                            currentDir = currentDir + "";
                        }
                    }
                    if (!this.verifyFile(lclFile, currentDir + lclFile.getName())) {
                        throw new InetException(messages[5]);
                    }
                }
            }
            // The file is removed by value only after upload and optional verification, so a retry
            // begins with the file that failed.
            localFiles.remove(localPath);
        }
    }

    private String joinPath(String remoteDir, String relPath) {
        if (remoteDir.endsWith("")) {
            return remoteDir + relPath;
        }
        return remoteDir + "" + relPath;
    }

    private boolean isSamePath(String pathA, String pathB) {
        if (pathA.equals(pathB)) {
            return true;
        }
        if (pathA.endsWith("") && !pathB.endsWith("")) {
            return pathA.substring(0, pathA.lastIndexOf("")).equals(pathB);
        }
        if (pathB.endsWith("") && !pathA.endsWith("")) {
            return pathB.substring(0, pathB.lastIndexOf("")).equals(pathA);
        }
        return false;
    }

    public synchronized String readFile(String localFileName) throws InetException {
        return this.readFile(new File(localFileName));
    }

    public synchronized String readFile(String localFileName, boolean setExtension) throws InetException {
        return this.readFile(new File(localFileName), setExtension);
    }

    public synchronized String readFile(File lclPath) throws InetException {
        return this.readFile(lclPath, true);
    }

    public synchronized String readFile(File lclFile, boolean setExtension) throws InetException {
        // The local file's content is sent to the server; it is not read from it.
        InputStream in = openFileInput(lclFile);
        if (setExtension) {
            // With setExtension the local file name serves as the hint for picking the stored name
            // out of the reply and, in auto mode, for choosing TYPE.
            return this.readStream(in, lclFile.getName());
        }
        return this.readStream(in, null);
    }

    public synchronized String readStream(InputStream in, String extension) throws InetException {
        // Uses the store-unique path of transferStream and returns the name the server reports for
        // the stored file.
        return this.transferStream(in, extension, false, 0L, 0L, true);
    }

    protected void applyListeners(FtpEvent event) {
        // Runs on the calling thread over the list reference read at that moment; an exception
        // thrown by a listener reaches the caller.
        for (FtpListener listener : (LinkedList<FtpListener>) this.listeners) {
            event.accept(listener);
        }
    }

    protected synchronized boolean hasListeners() {
        return this.listeners.size() > 0;
    }

    private static boolean isRootFile(File file) {
        return isRootName(file.getName());
    }

    private static boolean isRootEntry(FileEntry entry) {
        return isRootName(entry.getFilename());
    }

    private static boolean isRootName(String originalName) {
        return originalName.equals("") || originalName.equals(ROOT_PATH);
    }

    private static String normalizePath(String originalPath) {
        // Trims the path and reduces it to its last element, which callers use as a local
        // directory name.
        String currentPath = originalPath.trim();
        if (currentPath.startsWith("")) {
            currentPath = currentPath.substring(1, currentPath.lastIndexOf(""));
        }
        if (currentPath.equals("")) {
            return currentPath;
        }
        if (currentPath.equals("")) {
            return currentPath;
        }
        if (currentPath.endsWith("") || currentPath.endsWith("")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
        }
        if (currentPath.indexOf("") != -1) {
            return currentPath.substring(currentPath.lastIndexOf("") + 1);
        }
        if (currentPath.indexOf("") != -1) {
            return currentPath.substring(currentPath.lastIndexOf("") + 1);
        }
        return currentPath;
    }

    /**
     * Wraps FileNotFoundException so callers deal only with InetException.
     */
    private static InputStream openFileInput(File in) throws InetException {
        try {
            return new FileInputStream(in);
        } catch (FileNotFoundException e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    private static OutputStream openFileOutput(File out) throws InetException {
        try {
            return new FileOutputStream(out);
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    // true when the remote directory holds nothing but root entries
    private boolean isEntryRemovable(FileEntry entry) throws InetException {
        boolean empty = true;
        String saveDir = this.workingDirectory;
        // Changes into the entry, so the caller's working directory has to be its parent; the
        // saved path brings it back afterwards.
        this.changeDirectory(entry.getFilename());
        Enumeration entries = this.listCurrent();
        while (entries.hasMoreElements()) {
            if (!isRootEntry((FileEntry) entries.nextElement())) {
                empty = false;
                break;
            }
        }
        this.changeDirectory(saveDir);
        return empty;
    }

    private String computeHash(InputStream in) throws InetException {
        try {
            // The stream's available() count is used as the length; for a file stream that is its
            // remaining bytes, for a byte-array stream the whole array.
            return Long.toHexString(new ChecksumCalculator().compute(in, in.available()));
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    public String hashFile(File file) throws InetException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return this.computeHash(in);
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            // The file stream is closed even when hashing fails.
            IoUtils.closeQuietly(in);
        }
    }

    private Vector collectPaths(String selectedPath) throws InetException {
        Vector dirs = new Vector<>();
        Enumeration entries = this.listCurrent();
        if (!selectedPath.endsWith("")) {
            if (!selectedPath.endsWith("")) {
                selectedPath = selectedPath + "";
            }
        }
        while (entries.hasMoreElements()) {
            FileEntry entry = (FileEntry) entries.nextElement();
            // Files and root entries are skipped; only directories are considered.
            if (!entry.isDirectory() || isRootEntry(entry)) {
                continue;
            }
            // An empty directory is recorded as a path; a non-empty one is entered and searched,
            // so only leaf directories with no content end up in the result.
            if (this.isEntryRemovable(entry)) {
                dirs.add(selectedPath + entry.getFilename());
                continue;
            }
            String saveDir = this.workingDirectory;
            this.changeDirectory(entry.getFilename());
            dirs.addAll(this.collectPaths(selectedPath + entry.getFilename()));
            this.changeDirectory(saveDir);
        }
        return dirs;
    }

    public String getRemoteChecksum(String dir) throws InetException {
        // Without the checksum feature in the server's list the method fails at once instead of
        // sending the command.
        if (this.hasFeature(messages[4])) {
            String cmd = messages[16] + dir;
            String reply;
            try {
                reply = this.sendCommand(cmd);
            } catch (InetException e) {
                // A failed command is resent once in altered form, but only when the argument
                // holds a space; otherwise the first error is thrown.
                int sep = cmd.indexOf(" ");
                String dirName = cmd.substring(sep + 1, cmd.length());
                if (dirName.indexOf(" ") == -1) {
                    throw e;
                }
                reply = this.sendCommand(cmd.substring(0, sep + 1) + "" + cmd.substring(sep + 1, cmd.length()) + "");
            }
            StringTokenizer tokenizer = new StringTokenizer(reply);
            // Skips the reply code and returns the second token of the reply as the checksum.
            tokenizer.nextToken();
            return tokenizer.nextToken();
        }
        throw new InetException(messages[15]);
    }

    public synchronized Vector collectFiles(String selectedPath) throws InetException {
        Enumeration entries = this.listCurrent();
        Vector allFiles = new Vector<>();
        // Paths are prefixed with the current working directory at each level of the walk, not
        // with the argument.
        String collPath = this.workingDirectory;
        if (!collPath.endsWith("")) {
            if (!collPath.endsWith("")) {
                collPath = collPath + "";
            }
        }
        while (entries.hasMoreElements()) {
            FileEntry entry = (FileEntry) entries.nextElement();
            if (entry.isDirectory()) {
                if (isRootEntry(entry)) {
                    continue;
                }
                String tempPath = this.workingDirectory;
                // Enters each subdirectory and returns to the saved path, so the walk leaves the
                // working directory where it started.
                this.changeDirectory(entry.getFilename());
                allFiles.addAll(this.collectFiles(collPath));
                this.changeDirectory(tempPath);
                continue;
            }
            allFiles.add(collPath + entry.getFilename());
        }
        return allFiles;
    }

    private InputStream wrapInputStream(Socket socket) throws IOException {
        if (!this.isCompressing()) {
            return socket.getInputStream();
        }
        // The inflater is kept in a field so the caller's finally block can close it once the
        // transfer ends.
        this.inflater = new InflaterInputStream(socket.getInputStream());
        return this.inflater;
    }

    private synchronized void sendType(int mode) throws InetException {
        switch (mode) {
            case MODE_AUTO:
                break;
            case MODE_ASCII:
                // TYPE goes out only when the mode changes; example: two setBinary calls in a row
                // send one command.
                if (this.currentType != MODE_ASCII) {
                    this.connection.setType("");
                }
                break;
            case MODE_BINARY:
                if (this.currentType != MODE_BINARY) {
                    this.connection.setType("");
                }
                break;
            // An unknown mode throws before currentType changes, so the last recorded mode stays
            // valid.
            default:
                throw new InetException(messages[47] + mode);
        }
        // MODE_AUTO is recorded without sending anything, so the next ASCII or binary request
        // always sends TYPE.
        this.currentType = mode;
    }

    private boolean verifyChecksum(InputStream in, String expectedChecksum) throws InetException {
        try {
            // The local checksum in hex is compared with the server's answer ignoring case.
            return this.computeHash(in).equalsIgnoreCase(this.getRemoteChecksum(expectedChecksum));
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    private void closeDeflater() {
        try {
            // finish writes the remaining compressed data before close; without it the server
            // would receive a truncated stream.
            this.deflater.finish();
            this.deflater.close();
        } catch (Exception e) {
            // already closed
        }
        // Cleared so the next transfer's isCompressing check does not see a stale stream.
        this.deflater = null;
    }

    private void closeInflater() {
        try {
            this.inflater.close();
        } catch (Exception e) {
            // already closed
        }
        this.inflater = null;
    }

    private void clearDirectory(String directory) throws InetException {
        String saveDir = this.workingDirectory;
        this.changeDirectory(directory);
        try {
            Enumeration entries = this.listEntries("");
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry) entries.nextElement();
                String name = entry.getFilename();
                // Files are deleted, and subdirectories are cleared recursively, which also
                // removes them.
                if (!entry.isDirectory()) {
                    this.deleteFile(name);
                    continue;
                }
                if (!isRootEntry(entry)) {
                    this.removeDirectory(name, true);
                }
            }
        } finally {
            // Returns to the saved directory before removing the now empty directory, since its
            // name is relative to the parent.
            this.changeDirectory(saveDir);
        }
        // A directory name isRootName accepts is emptied but not removed itself.
        if (!isRootName(directory)) {
            this.removeDirectory(directory);
        }
    }

    private void retrieveTo(OutputStream localOutput, String remoteName, long restartPoint) throws InetException {
        this.ensureConnected();
        long size = 0L;
        if (this.transferMode instanceof AutoTransferMode) {
            // In auto mode the TYPE is chosen from the remote file name before the data connection
            // opens.
            this.applyMimeMode(remoteName);
        }
        try {
            // A failed SIZE query leaves size at 0 unless requireSize is set, in which case the
            // download stops here.
            size = this.getFileSize(remoteName);
        } catch (InetException e) {
            if (this.requireSize) {
                throw e;
            }
        }
        this.configureDataConnection();
        if (restartPoint > 0L) {
            // REST goes out right before RETR so the server starts at the requested byte.
            this.connection.restart(Long.toString(restartPoint));
        }
        Socket dataSocket = this.connection.openRetrieveSocket(remoteName);
        try {
            InputStream in = this.wrapInputStream(dataSocket);
            long begin = System.currentTimeMillis();
            // The direction argument is 1 here and 0 in copyStream for uploads; the returned count
            // goes into the DownloadEvent with the elapsed milliseconds.
            long byteCount = this.transferMode.copy(in, localOutput, remoteName, 1, size, restartPoint);
            long time = System.currentTimeMillis() - begin;
            this.applyListeners(new DownloadEvent(this, remoteName, this.workingDirectory, this.currentFile.getAbsolutePath(), byteCount, time));
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            if (this.isCompressing() && this.inflater != null) {
                this.closeInflater();
            }
            // The data socket is closed before trimIdleConnection reads the completion reply.
            IoUtils.closeQuietly(dataSocket);
            this.trimIdleConnection();
        }
    }

    private void ensureConnected() {
        Session session = this.connection;
        // Throws the unchecked IllegalStateException, so callers' throws clauses do not show it.
        if (session == null || session.isClosed()) {
            throw new IllegalStateException(messages[43]);
        }
    }

    private void ensureNotConnected() {
        // The probe sends a NOOP and can raise ConnectionLostEvent as a side effect.
        if (this.checkConnection()) {
            throw new IllegalStateException(messages[45]);
        }
    }

    private void initLocalDirectory() {
        String userDir = "";
        try {
            // Uses the canonical process directory with backslashes turned into forward slashes;
            // on failure the empty relative path is kept.
            userDir = new File("").getCanonicalPath().replace('\\', '/');
        } catch (IOException e) {
            // fall back to the relative path
        }
        this.localDirectory = new File(userDir);
    }

    private void createRemoteDirectories(Vector lclList, File lclDir, String dstDir) throws InetException {
        try {
            Enumeration entries = lclList.elements();
            if (!dstDir.endsWith("")) {
                if (!dstDir.endsWith("")) {
                    dstDir = dstDir + "";
                }
            }
            while (entries.hasMoreElements()) {
                String dstPath = (String) entries.nextElement();
                // Each local directory's path relative to lclDir is created remotely, then the
                // session goes back to dstDir for the next one.
                this.createRemotePath(FileUtil.relativePath(lclDir, new File(dstPath), false));
                this.changeDirectory(dstDir);
            }
        } catch (IOException e) {
            throw new InetException(e.getMessage());
        }
    }

    private void createLocalDirectories(Vector remoteDirs, File lclDir) throws InetException {
        Enumeration entries = remoteDirs.elements();
        while (entries.hasMoreElements()) {
            File file = new File((String) entries.nextElement());
            String localEntryName;
            try {
                // Turns each remote path into a name relative to lclDir for use under the local
                // directory.
                localEntryName = FileUtil.relativePath(lclDir, file, false);
            } catch (IOException e) {
                throw new InetException(e.getMessage());
            }
            if (localEntryName != null && !localEntryName.equals("")) {
                // The name is checked to stay inside the local directory before any directory is
                // created for it.
                checkLocalEntry(this.getLocalDirectory(), localEntryName);
                this.ensureLocalDirectory(localEntryName);
            }
        }
    }

    private void createRemotePath(String path) throws InetException {
        File filePath = new File(path);
        if (filePath.getParent() != null) {
            // Recurses on the parent first, so the outermost element is created and entered first;
            // example: a/b/c creates and enters a, then b, then c.
            this.createRemotePath(filePath.getParent());
        }
        String dirName = filePath.getName();
        try {
            if (dirName != null && !dirName.equals("")) {
                // Creation errors are ignored as an already existing directory; the change below
                // fails if it is truly missing.
                this.makeRemoteDirectory(dirName);
            }
        } catch (InetException e) {
            // the directory may already exist
        }
        // Leaves the session inside the deepest element, which is why callers change back
        // afterwards.
        this.changeDirectory(dirName);
    }

    private static void checkLocalEntry(File base, String name) throws InetException {
        try {
            File absoluteBase = base.getAbsoluteFile();
            String basePath = absoluteBase.getCanonicalPath();
            // Both paths are made canonical so ".." and symbolic links are resolved before they
            // are compared.
            String entryPath = new File(absoluteBase, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // Example: base /data/dl with name ../etc/x resolves to /data/etc/x, which does not
            // start with /data/dl/ and is rejected; the added separator also keeps /data/dl2 from
            // passing as inside /data/dl.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
                throw new InetException("Entry outside local directory: " + name);
            }
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    private static void closeQuietly(RandomAccessFile raf) {
        try {
            raf.close();
        } catch (Exception e) {
            // nothing to release
        }
    }

    private synchronized void applyMimeMode(String file) throws InetException {
        // The content type is guessed from the file name alone, using the JDK's MIME type table.
        String mimeType = new MimetypesFileTypeMap().getContentType(file);
        try {
            // Files whose primary MIME type equals a fixed name from the message table are sent as
            // ASCII, all others as binary.
            boolean flagged = new MimeType(mimeType).getPrimaryType().equals(messages[32]);
            if (flagged) {
                // ASCII is sent only when the current type is binary, so a flagged file arriving
                // while the type is still MODE_AUTO changes nothing.
                if (this.currentType == MODE_BINARY) {
                    this.sendType(MODE_ASCII);
                }
                return;
            }
            if (this.currentType == MODE_BINARY) {
                return;
            }
            this.sendType(MODE_BINARY);
        } catch (Exception e) {
            // A content type that cannot be parsed, or a failed TYPE command, becomes an
            // InetException with a fixed message.
            throw new InetException(messages[33], e);
        }
    }

    private void closeSessionQuietly() {
        try {
            // Abort errors are ignored because disconnect closes the session right after.
            this.connection.abort();
        } catch (Exception e) {
            // the session is closed next anyway
        }
    }

    private synchronized void setMaxPort(int maxPort) {
        // The maximum is checked against the current minimum, which is why setPortRange adjusts
        // minPort first.
        if (maxPort < this.minPort) {
            throw new IllegalArgumentException(messages[9]);
        }
        this.maxPort = maxPort;
    }

    private synchronized void setMinPort(int minPort) {
        if (minPort > this.maxPort) {
            throw new IllegalArgumentException(messages[23]);
        }
        this.minPort = minPort;
    }

    private boolean isCompressing() {
        // Compression counts only when it was requested and the server accepted it at connect.
        return this.compression && this.compressionActive;
    }

    private boolean usesControlHost() {
        // A proxy always yields true; otherwise the answer depends on a substring test on the
        // account, and a null account yields false.
        if (this.proxyHost != null) {
            return true;
        }
        if (this.account == null) {
            return false;
        }
        return this.account.indexOf("") != -1;
    }

    private InputStreamReader createReader(InputStream in) throws InetException {
        try {
            // An unknown charset name is reported as InetException instead of
            // UnsupportedEncodingException.
            if (this.encoding != null && this.encoding.length() > 0) {
                return new InputStreamReader(in, this.encoding);
            }
            return new InputStreamReader(in);
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    private void configureDataConnection() throws InetException {
        if (this.autoDetectType) {
            // The usesControlHost result is passed along, and the port range is not applied in
            // this branch.
            this.connection.configureDataConnection(this.usesControlHost());
            return;
        }
        // Without auto-detection the session is limited to minPort..maxPort, which is a single
        // port after setDataPort.
        this.connection.setPortRange(this.minPort, this.maxPort);
    }

    private Vector readLines(Socket dataSocket) throws InetException {
        BufferedReader in = null;
        try {
            InputStream wrapped = this.wrapInputStream(dataSocket);
            in = new BufferedReader(this.createReader(wrapped));
            Vector lines = new Vector<>();
            String line = in.readLine();
            while (line != null) {
                lines.addElement(line);
                line = in.readLine();
            }
            return lines;
        } catch (IOException e) {
            // A TLS handshake failure on the data channel yields an empty listing instead of an
            // error.
            if (e instanceof SSLHandshakeException) {
                return new Vector<>();
            }
            throw new InetException(e.getMessage(), e);
        } finally {
            // Cleanup order: inflater, reader, socket, then the server's completion reply is read.
            if (this.isCompressing() && this.inflater != null) {
                this.closeInflater();
            }
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(dataSocket);
            this.trimIdleConnection();
        }
    }

    private void trimIdleConnection() {
        Reply reply = this.connection.getReply();
        // A reply code below 200 is only a preliminary reply, such as 150 before a transfer, so
        // the final reply is read now rather than being picked up by the next command; this
        // happens only while stateFlag is 0.
        if (stateFlag == 0 && reply.getCode() < 200) {
            try {
                // Errors while reading that reply are ignored.
                this.connection.readReply();
            } catch (InetException e) {
                // the reply is not needed
            }
        }
    }

    private synchronized String baseName(String name) {
        int last = name.length() - 1;
        // Walks back to just after the last slash; example: "dir/file.txt" stops at index 4 and
        // returns "file.txt", and a name without a slash is returned whole.
        while (last > 0 && name.charAt(last - 1) != '/') {
            last--;
        }
        return name.substring(last, name.length());
    }

    // picks the token of the server reply that names the stored file
    private synchronized String findMatchingToken(String words, String phrase) {
        String targetEntry = "";
        if (phrase != null && words != null) {
            // Only the part after the last slash of the path is searched for in the reply.
            phrase = this.baseName(phrase);
            StringTokenizer tokenizer = new StringTokenizer(words);
            while (tokenizer.hasMoreElements()) {
                String token = (String) tokenizer.nextElement();
                // The first reply token containing that name is chosen; example: phrase
                // "out/upload" picks the token "upload.tmp" from a reply containing it.
                if (token.indexOf(phrase) != -1) {
                    targetEntry = token;
                    break;
                }
            }
            // When no token matches, the last token of the reply is used instead.
            if (targetEntry.equals("")) {
                StringTokenizer allTokens = new StringTokenizer(words);
                while (allTokens.hasMoreElements()) {
                    targetEntry = (String) allTokens.nextElement();
                }
            }
        } else if (phrase == null && words != null) {
            StringTokenizer allTokens = new StringTokenizer(words);
            while (allTokens.hasMoreElements()) {
                targetEntry = (String) allTokens.nextElement();
            }
        }
        if (targetEntry.endsWith("")) {
            targetEntry = targetEntry.substring(0, targetEntry.length() - 1);
        }
        return targetEntry;
    }

    private void enableCompressionMode() throws InetException {
        // Silently stays uncompressed when the server does not list the feature.
        if (!this.hasFeature(messages[41])) {
            return;
        }
        this.connection.writeCommand(messages[41]);
        // The reply is read but not checked; compression is marked active either way.
        this.readReply();
        this.compressionActive = true;
    }

    private void detectServerType() {
        // A parser the caller set before login is kept.
        if (this.listParser != null) {
            return;
        }
        try {
            // Only the first word of the SYST reply is compared, ignoring case, against three
            // fixed names.
            String systemType = new StringTokenizer(this.getSystemType()).nextToken();
            if (systemType.equalsIgnoreCase(messages[25])) {
                this.setListParser(new WindowsListingParser());
                return;
            }
            if (systemType.equalsIgnoreCase(messages[24])) {
                this.setListParser(new VmsListingParser());
                return;
            }
            if (systemType.equalsIgnoreCase(messages[26])) {
                this.setListParser(new BasicListingParser());
                return;
            }
            // Any other system type, and any failure while asking, falls back to the Unix parser.
            this.setListParser(new UnixListingParser());
            return;
        } catch (Exception e) {
            // fall back to the default parser
        }
        this.setListParser(new UnixListingParser());
    }

    private static int toEncodedByte(int original, String asciiSet, String systemSet) throws IOException {
        // Null or empty charset names, or two names equal ignoring case, return the byte
        // unchanged.
        if (asciiSet == null || systemSet == null) {
            return original;
        }
        if (asciiSet.length() == 0 || systemSet.length() == 0) {
            return original;
        }
        if (asciiSet.equalsIgnoreCase(systemSet)) {
            return original;
        }
        byte[] rawData = new byte[1];
        rawData[0] = (byte) original;
        // The byte is decoded in one charset and re-encoded in the other; only the first resulting
        // byte is returned, as a signed value widened to int.
        return new String(rawData, asciiSet).getBytes(systemSet)[0];
    }

    private String transferStream(InputStream in, String path, boolean append, long inSize, long restartPoint, boolean useInputStream) throws InetException {
        Socket dataSocket = null;
        if (this.transferMode instanceof AutoTransferMode) {
            // In auto mode the TYPE is chosen from the target name before the data connection
            // opens.
            this.applyMimeMode(path);
        }
        try {
            this.configureDataConnection();
            if (useInputStream) {
                // The store-unique path lets the server choose the stored name, which is then read
                // back from the reply.
                dataSocket = this.connection.openStoreUniqueSocket(path);
            } else {
                dataSocket = append ? this.connection.openAppendSocket(path) : this.connection.openStoreSocket(path);
            }
            OutputStream out = dataSocket.getOutputStream();
            if (useInputStream) {
                // The name taken from the reply is what the copy and the UploadEvent report, and
                // it is also the return value.
                this.copyStream(in, out, this.findMatchingToken(this.connection.getReply().toString(), path), inSize, restartPoint);
                return this.findMatchingToken(this.connection.getReply().toString(), path);
            }
            this.copyStream(in, out, path, inSize, restartPoint);
            // For plain stores the reply's text is returned.
            return this.connection.getReply().toString();
        } catch (InetException e) {
            // InetException passes through unchanged, while IOException is wrapped with its cause.
            throw e;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            // The deflater is finished before the socket closes so the compressed stream ends
            // properly on the server side.
            if (this.isCompressing() && this.deflater != null) {
                this.closeDeflater();
            }
            IoUtils.closeQuietly(dataSocket);
            this.trimIdleConnection();
        }
    }

    private void copyStream(InputStream in, OutputStream out, String fileName, long totalSize, long currentOffset) throws InetException {
        long time;
        long byteCount;
        if (this.isCompressing()) {
            // When compressing, the copy writes through a deflater kept in a field so
            // transferStream's finally can finish it.
            this.deflater = new DeflaterOutputStream(out);
            time = System.currentTimeMillis();
            byteCount = this.transferMode.copy(in, this.deflater, fileName, 0, totalSize, currentOffset);
        } else {
            time = System.currentTimeMillis();
            byteCount = this.transferMode.copy(in, out, fileName, 0, totalSize, currentOffset);
        }
        long elapsed = System.currentTimeMillis() - time;
        // The UploadEvent reads currentFile's path, so that field has to be set before an upload
        // reaches this point.
        this.applyListeners(new UploadEvent(this, fileName, this.workingDirectory, this.currentFile.getAbsolutePath(), byteCount, elapsed));
    }

    public synchronized String getPath() {
        // Returns keyAlias, the value sent as the extra login argument.
        return this.keyAlias;
    }

    public void setPath(String certificateFile) {
        this.keyAlias = certificateFile;
    }

    private Matcher getCollator(String filterString) throws InetException {
        try {
            // A blank or null filter accepts every name; compile errors are wrapped into
            // InetException.
            return StringUtil.hasText(filterString) ? filterFactory.compile(filterString) : new AcceptAllMatcher();
        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    // accessors for the transfer helper classes of this package
    static void accessCreateRemotePath(FtpClient client, String path) throws InetException {
        // Static bridges let package helpers such as the worker classes reach private state and
        // methods of a given client.
        client.createRemotePath(path);
    }

    static int accessBufferSize(FtpClient client) {
        return client.bufferSize;
    }

    static File accessCurrentFile(FtpClient client) {
        return client.currentFile;
    }

    static String accessWorkingDirectory(FtpClient client) {
        return client.workingDirectory;
    }

    static boolean accessAborted(FtpClient client) {
        return client.aborted;
    }

    static int accessEncodedByte(int original, String asciiSet, String systemSet) throws IOException {
        return toEncodedByte(original, asciiSet, systemSet);
    }

    // reverses the XOR encoding of the embedded strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the position modulo 5 through 25, 17, 93, 95 and 9; example:
            // index 7 gives 7 % 5 = 2 and key 93; XOR with the same key undoes itself.
            switch (index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, before any instance field initializer reads messages or
        // DEFAULT_FACTORY.
        ROOT_PATH = decode("");
        DEFAULT_PROXY_TYPE = decode("");
        messages = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
        filterFactory = new RegexMatcherFactory();
        // The three session factories are built with null arguments and shared by every instance;
        // DEFAULT_FACTORY is the default for sessionFactory.
        SSL_FACTORY = new SslSessionFactory(null);
        DEFAULT_FACTORY = new DefaultSessionFactory(null);
        PROXY_FACTORY = new ProxySessionFactory(null);
        // One machine-listing parser shared by all instances for listDataMatching.
        MACHINE_LIST_PARSER = new MachineListingParser();
    }
}
