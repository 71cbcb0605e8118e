/*
 * Runs an FTP control connection: each command is written as one CRLF line, and the reply is read
 * back, multi-line replies included. Any 4xx or 5xx reply becomes an InetException. Each transfer
 * first gets a data connection: passive mode asks the server for an address with PASV or EPSV,
 * while active mode listens on a local port and names it with PORT or EPRT. Either way, a
 * Connector sends the REST and transfer commands in prepare and clears the current transfer in
 * finish. The last reply, the pending restart point and the protection level are shared state
 * between these steps, and the command methods are synchronized so that command and reply pairs
 * never interleave.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Logger;
import com.elrorio.util.StringUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The control connection of an FTP session: commands and their replies, and the data connections
 * of the transfers, passive (PASV, EPSV) or active (PORT, EPRT), plain or in TLS.
 */
class Session {
    /** The connector of the data connection being opened; {@link #abort()} releases it. */
    Object currentTransfer = null;
    /** The host that data connections go to once the host named by the server could not be reached. */
    String fallbackHost = null;
    /**
     * Matches a PASV reply's six numbers: four address bytes, then the port's high and low byte.
     */
    private static final Pattern PASSIVE_ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");
    /**
     * An EPSV reply carries only a port, between the delimiters "|||" and "|", so the host stays
     * the control host.
     */
    private static final Pattern EXTENDED_PORT = Pattern.compile("\\|\\|\\|(\\d+)\\|");
    private final ConnectionParameters parameters;
    private final boolean proxied;
    private final String controlHost;
    private final int controlPort;
    private final SSLContext sslContext;
    private final String[] cipherSuites;
    private final Logger logger;
    private final Charset charset;
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    /**
     * The code starts at 0, so the checks in abort and openDataSocket see neither a negative nor a
     * preliminary code before the first reply.
     */
    private Reply reply = new Reply(0, "");
    private String remoteMode = "S";
    private String dataAddress = null;
    /**
     * Set by restart, consumed by prepare, and cleared at the end of openDataSocket, so it never
     * applies to more than one transfer.
     */
    private String restartPoint = null;
    private boolean closed = false;
    private boolean debug = false;
    private boolean passive = true;
    private boolean verifyPeer = true;
    private boolean extended = false;
    private boolean autoRetry = false;
    private boolean secureData = false;
    private boolean useControlHost = false;
    /**
     * -1 leaves the socket's default in place; configureSocket applies only positive sizes.
     */
    private int receiveBufferSize = -1;
    private int sendBufferSize = -1;
    /**
     * A minPort of 0 means any free port. See bindDataPort.
     */
    private int minPort = 0;
    private int maxPort = 0;

    /**
     * @param proxied whether data connections go through the proxy of <code>parameters</code> too
     * @param controlHost the host the control connection goes to, and its port
     */
    Session(Socket socket, ConnectionParameters parameters, boolean proxied, String controlHost, int controlPort,
            SSLContext sslContext, String[] cipherSuites, Logger logger, String encoding) throws InetException {
        this.parameters = parameters;
        this.proxied = proxied;
        this.controlHost = controlHost;
        this.controlPort = controlPort;
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.logger = logger;
        // One charset is used to both read replies and write commands. It falls back to UTF-8 when
        // the encoding has no text.
        this.charset = StringUtil.hasText(encoding) ? Charset.forName(encoding) : StandardCharsets.UTF_8;
        try {
            // The timeout is set before the streams are built, so every reply read is bounded by
            // it. On failure the socket is closed before the error is thrown.
            socket.setSoTimeout(parameters.getTimeout());
            this.attach(socket);
        } catch (IOException e) {
            this.disconnect();
            throw new InetException(e.getMessage(), e);
        }
    }

    ConnectionParameters getParameters() {
        return this.parameters;
    }

    boolean isClosed() {
        return this.closed;
    }

    void disconnect() {
        this.closed = true;
        IoUtils.closeQuietly(this.socket);
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isDebug() {
        return this.debug;
    }

    void setPassiveMode(boolean passive) {
        this.passive = passive;
    }

    /**
     * Sets the address that active mode names to the server (PORT, EPRT) in place of the local one.
     */
    void setDataAddress(String dataAddress) {
        this.dataAddress = dataAddress;
    }

    void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * Sets whether an active data connection must come from the host of the control connection.
     */
    void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }

    /**
     * Sets whether data connections are asked for with EPSV and EPRT; they are over IPv6 anyway.
     */
    void setExtended(boolean extended) {
        this.extended = extended;
    }

    /**
     * Sets whether a data connection that could not be opened is tried once more.
     */
    void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    /**
     * Lets the data connections find their own way: any local port in active mode, and in passive
     * mode the host of the control connection in place of the address the server names, if
     * <code>useControlHost</code>.
     */
    void configureDataConnection(boolean useControlHost) {
        this.useControlHost = useControlHost;
        this.setPortRange(0, 0);
    }

    /**
     * Sets the local ports that active mode listens on; 0 for any.
     */
    void setPortRange(int min, int max) {
        this.minPort = min;
        this.maxPort = max;
    }

    synchronized void writeCommand(String command) throws InetException {
        if (this.debug) {
            // The password is masked in the log; the real command is still sent.
            this.logger.log(command.startsWith("PASS ") ? "PASS ****" : command);
        }
        try {
            this.writer.write(command + "\r\n");
            // The flush comes right away, so the server has the command before readReply blocks
            // waiting for the answer.
            this.writer.flush();
        } catch (IOException e) {
            this.disconnect();
            throw new InetException(e.getMessage(), e);
        }
    }

    /**
     * Reads the next reply, all its lines.
     *
     * @throws InetException if the reply is negative (4xx, 5xx) or cannot be read
     */
    synchronized Reply readReply() throws InetException {
        try {
            String line = this.readLine();
            StringBuffer text = new StringBuffer(line);
            // A fourth character of '-' opens a multi-line reply. Lines are then read until one
            // starts with the same code and a space; for example, "230-Hello" runs until a line
            // that starts with "230 ".
            if (line.length() > 3 && line.charAt(3) == '-') {
                String last = line.substring(0, 3) + " ";
                do {
                    line = this.readLine();
                    text.append('\n').append(line);
                } while (!line.startsWith(last));
            }
            // The code comes from the final line. A line shorter than three characters, or one
            // without a number, throws a RuntimeException, which disconnects the session and is
            // reported as not an FTP reply.
            this.reply = new Reply(Integer.parseInt(line.substring(0, 3)), text.toString());
        } catch (IOException e) {
            this.disconnect();
            throw new InetException(e.getMessage(), e);
        } catch (RuntimeException e) {
            this.disconnect();
            throw new InetException("Not an FTP reply: " + e.getMessage(), e);
        }
        if (this.debug) {
            this.logger.log(this.reply.toString());
        }
        // The reply is stored and logged before this check, so getReply still returns a refused
        // command's code, and abort and openDataSocket depend on that.
        if (this.reply.getCode() >= 400) {
            throw new InetException(this.reply.toString());
        }
        return this.reply;
    }

    /**
     * Synchronized, so no other thread can write a command between this command and the reading of
     * its reply.
     */
    synchronized Reply sendCommand(String command) throws InetException {
        this.writeCommand(command);
        return this.readReply();
    }

    /**
     * Returns the last reply read.
     */
    synchronized Reply getReply() {
        return this.reply;
    }

    Reply noop() throws InetException {
        return this.sendCommand("NOOP");
    }

    void changeDirectory(String path) throws InetException {
        this.sendCommand("CWD " + path);
    }

    void changeToParent() throws InetException {
        this.sendCommand("CDUP");
    }

    String printWorkingDirectory() throws InetException {
        return this.sendCommand("PWD").toString();
    }

    void makeDirectory(String path) throws InetException {
        this.sendCommand("MKD " + path);
    }

    void removeDirectory(String path) throws InetException {
        this.sendCommand("RMD " + path);
    }

    void deleteFile(String name) throws InetException {
        this.sendCommand("DELE " + name);
    }

    void rename(String from, String to) throws InetException {
        this.sendCommand("RNFR " + from);
        this.sendCommand("RNTO " + to);
    }

    /**
     * Returns the reply to SYST without its code.
     */
    String getSystemType() throws InetException {
        String text = this.sendCommand("SYST").toString();
        // For example, "215 UNIX" yields "UNIX". A reply shorter than four characters yields an
        // empty string rather than an error.
        return text.substring(Math.min(4, text.length()));
    }

    void quit() throws InetException {
        try {
            this.sendCommand("QUIT");
        } finally {
            // The socket is closed even if QUIT fails or gets a negative reply.
            this.disconnect();
        }
    }

    void abort() throws InetException {
        Connector connector = (Connector) this.currentTransfer;
        if (connector != null) {
            // The pending connector is released before ABOR, so a data connection still being
            // opened stops waiting.
            connector.release();
        }
        try {
            this.sendCommand("ABOR");
        } catch (InetException e) {
            // 426 for the transfer broken off, then the reply to ABOR
            if (this.reply.getCode() != 426) {
                throw e;
            }
            // Only a 426 is followed by a second reply. Any other negative code is rethrown, and
            // the second reply may itself throw.
            this.readReply();
        }
    }

    void setType(String type) throws InetException {
        this.sendCommand("TYPE " + type);
    }

    /**
     * Sets the restart point of the next transfer: REST is sent right before its command, after PASV or PORT.
     */
    void restart(String offset) {
        this.restartPoint = offset;
    }

    void setRemoteMode(String mode) throws InetException {
        this.sendCommand("MODE " + mode);
        // Only recorded once the server accepts MODE, because sendCommand throws on refusal.
        this.remoteMode = mode;
    }

    String getRemoteMode() {
        return this.remoteMode;
    }

    /**
     * Sets the protection of the data connections (PROT): 'P' for TLS, 'C' for none.
     */
    void setProtection(char level) throws InetException {
        this.sendCommand("PROT " + level);
        // The data connections switch to TLS only after PROT succeeds. Any level other than 'P'
        // turns TLS off.
        this.secureData = level == 'P';
    }

    Socket openListSocket(String path) throws InetException {
        return this.openDataSocket("LIST " + path);
    }

    Socket openNameListSocket(String path) throws InetException {
        return this.openDataSocket("NLST " + path);
    }

    Socket openMachineListSocket(String path) throws InetException {
        return this.openDataSocket("MLSD " + path);
    }

    Socket openRetrieveSocket(String name) throws InetException {
        return this.openDataSocket("RETR " + name);
    }

    Socket openStoreSocket(String name) throws InetException {
        return this.openDataSocket("STOR " + name);
    }

    Socket openAppendSocket(String name) throws InetException {
        return this.openDataSocket("APPE " + name);
    }

    Socket openStoreUniqueSocket(String name) throws InetException {
        // A null name sends a bare STOU.
        return this.openDataSocket(name == null ? "STOU" : "STOU " + name);
    }

    /**
     * Upgrades the control connection to TLS.
     */
    void secureControl() throws InetException {
        try {
            // The reader and writer are rebuilt over the TLS socket, and every later command and
            // reply goes through it.
            this.attach(secureSocket(this, this.socket, true));
        } catch (IOException e) {
            this.disconnect();
            throw new InetException(e.getMessage(), e);
        }
    }

    /**
     * Sends the command of a transfer and reads its preliminary reply.
     */
    void prepare(String title) throws InetException {
        if (this.restartPoint != null) {
            String offset = this.restartPoint;
            // Cleared before REST is sent, so the offset is never sent twice, even if REST is
            // refused.
            this.restartPoint = null;
            this.sendCommand("REST " + offset);
        }
        Reply preliminary = this.sendCommand(title);
        // Negative codes have already thrown inside sendCommand. This catches a 2xx or 3xx, which
        // means the server answered without opening a transfer.
        if (preliminary.getCode() >= 200) {
            throw new InetException(preliminary.toString());
        }
    }

    void finish() {
        this.currentTransfer = null;
    }

    /**
     * Returns whether an active data connection may be taken from the host it came from.
     */
    boolean accepts(Socket dataSocket) {
        // Compares the data socket's remote address with the control socket's. When verifyPeer is
        // false, any host is accepted.
        return !this.verifyPeer || dataSocket.getInetAddress().equals(this.socket.getInetAddress());
    }

    /**
     * Wraps a socket in TLS; the handshake starts with the first read or write, so that on a data
     * connection it follows the preliminary reply.
     */
    static Socket secureSocket(Session session, Socket socket, boolean clientMode) throws IOException {
        // autoClose is true, so closing the TLS socket also closes the socket it wraps.
        SSLSocket secured = (SSLSocket) session.sslContext.getSocketFactory().createSocket(socket, session.controlHost,
                session.controlPort, true);
        secured.setUseClientMode(clientMode);
        if (session.cipherSuites != null) {
            secured.setEnabledCipherSuites(session.cipherSuites);
        }
        return secured;
    }

    static void configureSocket(Session session, Socket socket) throws IOException {
        // Data sockets take the same timeout as the control connection.
        socket.setSoTimeout(session.parameters.getTimeout());
        if (session.receiveBufferSize > 0) {
            socket.setReceiveBufferSize(session.receiveBufferSize);
        }
        if (session.sendBufferSize > 0) {
            socket.setSendBufferSize(session.sendBufferSize);
        }
    }

    static String getUsername(Session session) {
        return session.parameters.getUsername();
    }

    static String getPassword(Session session) {
        return session.parameters.getPassword();
    }

    static Logger getLogger(Session session) {
        return session.logger;
    }

    private void attach(Socket socket) throws IOException {
        this.socket = socket;
        this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), this.charset));
        this.writer = new OutputStreamWriter(socket.getOutputStream(), this.charset);
    }

    private String readLine() throws IOException {
        String line = this.reader.readLine();
        if (line == null) {
            // End of stream becomes an IOException, which makes readReply disconnect the session.
            throw new EOFException("Connection closed by " + this.controlHost);
        }
        return line;
    }

    private Socket openDataSocket(String command) throws InetException {
        // Saved because prepare clears the restart point during the first attempt.
        String offset = this.restartPoint;
        try {
            return this.createConnector().connect(command);
        } catch (InetException e) {
            // a refusal of the command itself (5xx) is not tried again
            if (!this.autoRetry || this.reply.getCode() >= 500) {
                throw e;
            }
            // Restored, so the retried transfer restarts from the same offset through a new
            // connector.
            this.restartPoint = offset;
            return this.createConnector().connect(command);
        } finally {
            // Cleared on every path, so a failed transfer's offset never reaches the next
            // transfer.
            this.restartPoint = null;
        }
    }

    private Connector createConnector() throws InetException {
        Connector connector = this.passive ? this.passiveConnector() : this.activeConnector();
        // Recorded so that abort can release it while it is still connecting.
        this.currentTransfer = connector;
        return connector;
    }

    private boolean isExtended() {
        // An IPv6 control connection always uses EPSV and EPRT, because the PASV and PORT formats
        // carry only four address numbers.
        return this.extended || this.socket.getInetAddress() instanceof Inet6Address;
    }

    private Connector passiveConnector() throws InetException {
        String host = this.controlHost;
        int port;
        if (this.isExtended()) {
            Reply passiveReply = this.sendCommand("EPSV");
            Matcher matcher = EXTENDED_PORT.matcher(passiveReply.toString());
            if (!matcher.find()) {
                throw new InetException(passiveReply.toString());
            }
            port = Integer.parseInt(matcher.group(1));
        } else {
            Reply passiveReply = this.sendCommand("PASV");
            Matcher matcher = PASSIVE_ADDRESS.matcher(passiveReply.toString());
            if (!matcher.find()) {
                throw new InetException(passiveReply.toString());
            }
            host = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3) + "." + matcher.group(4);
            // For example, the last two numbers 4,1 give port 4*256+1 = 1025.
            port = Integer.parseInt(matcher.group(5)) * 256 + Integer.parseInt(matcher.group(6));
            // Applies only to PASV, because the EPSV branch already uses the control host.
            if (this.useControlHost) {
                host = this.controlHost;
            }
        }
        // Once set, the fallback host overrides the host from either branch.
        if (this.fallbackHost != null) {
            host = this.fallbackHost;
        }
        int timeout = this.parameters.getTimeout();
        if (this.proxied) {
            // Data connections go through the same proxy, with the parameters' proxy settings and
            // credentials.
            return new SocketConnector(this, this, host, this.controlHost, port, timeout, this.secureData, true,
                    this.parameters.getProxyHost(), this.parameters.getProxyPort(), this.parameters.getUsername(),
                    this.parameters.getPassword(), this.parameters.getProxyType());
        }
        return new SocketConnector(this, this, host, this.controlHost, port, timeout, this.secureData, true);
    }

    private Connector activeConnector() throws InetException {
        ServerSocket server = this.bindDataPort();
        try {
            InetAddress address = this.dataAddress != null ? InetAddress.getByName(this.dataAddress)
                    : this.socket.getLocalAddress();
            int port = server.getLocalPort();
            // This bounds how long ServerSocketConnector waits in accept.
            server.setSoTimeout(this.parameters.getTimeout());
            if (this.isExtended()) {
                // In EPRT, address family 1 is IPv4 and 2 is IPv6.
                int family = address instanceof Inet6Address ? 2 : 1;
                this.sendCommand("EPRT |" + family + "|" + address.getHostAddress() + "|" + port + "|");
            } else {
                // For example, port 1025 is sent as 1025>>8 = 4 and 1025&255 = 1, that is ",4,1".
                this.sendCommand("PORT " + address.getHostAddress().replace('.', ',') + "," + (port >> 8) + ","
                        + (port & 255));
            }
            return new ServerSocketConnector(this, server, this.secureData);
        } catch (IOException e) {
            // On any failure here the listening socket is closed; on success the
            // ServerSocketConnector owns it.
            IoUtils.closeQuietly(server);
            throw new InetException(e.getMessage(), e);
        } catch (InetException e) {
            IoUtils.closeQuietly(server);
            throw e;
        }
    }

    // a port of the range, else any free port
    private ServerSocket bindDataPort() throws InetException {
        // With minPort 0 only port 0 is tried, which binds any free port. A range of 5000 to 5002
        // tries 5000, 5001 and 5002 in order.
        int first = this.minPort > 0 ? this.minPort : 0;
        int last = this.minPort > 0 ? this.maxPort : 0;
        IOException failure = null;
        for (int port = first; port <= last; port++) {
            try {
                // The backlog is 1, and the socket is bound to the control connection's local
                // address.
                return new ServerSocket(port, 1, this.socket.getLocalAddress());
            } catch (IOException e) {
                failure = e;
            }
        }
        // If maxPort is below minPort, no port is tried and the exception has no cause.
        throw new InetException("No local port free in " + first + "-" + last, failure);
    }
}
