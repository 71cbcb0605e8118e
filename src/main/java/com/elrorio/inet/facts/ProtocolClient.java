/*
 * Sends HTTP requests over a socket and collects each whole reply in memory. A public execute
 * method stores the request in the shared request field under this object's lock and then chooses
 * a send routine. Each send routine calls connect, which opens the socket either directly or
 * through the configured proxy. It then writes the request line and serialized body while firing
 * upload progress, reads the status line, and reads the rest of the stream until it ends while
 * firing download progress. Every routine disconnects in a finally block. Registered listeners get
 * a status event on connect, progress events during transfer and a message event on disconnect.
 */
package com.elrorio.inet.facts;

import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.inet.url.SocketConnector;
import com.elrorio.inet.url.UrlParser;
import com.elrorio.inet.header.MimeEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for HTTP clients.
 */
public class ProtocolClient implements Serializable {

    /**
     * Listeners are guarded by this object's monitor; the fire methods copy the list under that
     * lock and call listeners outside it.
     */
    protected transient Vector listeners = new Vector();
    /**
     * The request being executed, set by execute or executeRequest before sending; connect reads
     * it for the target address and disconnect reads it for the event text.
     */
    protected HttpRequest request;
    /**
     * Socket and streams are assigned by connect and used by the send routines until disconnect
     * closes the socket.
     */
    protected transient Socket socket;
    protected transient InputStream inputStream;
    protected transient OutputStream outputStream;
    /**
     * Passed to the socket connector and, when positive, also set as the socket read timeout; zero
     * or less skips the setSoTimeout call.
     */
    protected int timeout;

    protected boolean logging;
    /**
     * Log output goes here only while logging is true.
     */
    private transient PrintStream logStream = System.out;

    /**
     * Upload size sets the chunk length in sendDataRequest and the file read buffer in
     * sendFileRequest; download size sets the reply read buffer. Both are read at each send, so
     * changes apply to the next request.
     */
    private int uploadBufferSize = 1024;
    private int downloadBufferSize = 1024;

    /**
     * Initial proxy port, and the port restored by reset.
     */
    private static final int defaultPort = 1080;
    private static final String defaultScheme = decode("");
    /**
     * A null proxy host makes connect open a direct socket; proxy port, user, password and scheme
     * are used only when the host is set.
     */
    private String proxyHost = null;
    private int proxyPort = defaultPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyScheme = defaultScheme;

    /**
     * Constants decoded once at class load. Index 0 follows the request line, indices 1 to 5 are
     * log markers, indices 6 to 8 are compared with the request method in executeRequest, index 9
     * is the message when no file entity exists, and index 10 marks where file content goes in a
     * serialized multipart form.
     */
    private static final String[] lookupStrings = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };


    /**
     * Reverses the cyclic XOR applied to the constant strings.
     */
    private static String decode(String s) {
        // Each character is XORed with a key that cycles through five fixed values by position, so
        // running the same pass twice gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position 7 gives 7 % 5 = 2, which selects the third key; positions 4, 9 and 14 fall
            // to the default branch.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }


    /**
     * Constructs new instance of protocol client.
     */
    public ProtocolClient() {
        // When the checker reports invalid, construction fails with an unchecked exception
        // carrying the checker's message, so no client is returned.
        LicenseChecker check = new LicenseChecker();
        if (!check.isValid()) throw new RuntimeException(check.getMessage());
    }


    /**
     * Connects to server.
     */
    protected void connect() throws IOException {
        synchronized (this) {
            UrlParser urlParser = new UrlParser(request.getUrl());
            String host = urlParser.getHost();
            int port = urlParser.getPort();
            // A port of -1 from the URL parser means none was given, so the default port 80 is
            // used.
            if (port == -1) {
                port = 80;

            }
            // When the request names its own host, that host and the request's port replace those
            // parsed from the URL. In both branches a non-null proxy host routes the connection
            // through the proxy using the stored credentials and scheme.
            if (request.getHost() == null) {
                if (proxyHost == null) {
                    socket = SocketConnector.connect(host, port, timeout);
                }
                else {
                    socket = SocketConnector.connect(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyScheme);
                }
            }
            else if (proxyHost == null) {
                socket = SocketConnector.connect(request.getHost(), request.getPort(), timeout);
            }
            else {
                socket = SocketConnector.connect(request.getHost(), request.getPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyScheme);
            }
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }
            // Streams are taken only after the socket is open, and the status event carrying the
            // URL fires last, once the client is ready to write.
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            fireStatus(request.getUrl());
        }
    }


    /**
     * Disconnects from server.
     */
    protected void disconnect() {
        synchronized (this) {
            // Because the message event is sent from finally, listeners get it whether closing
            // succeeded or threw.
            try {
                socket.close();
            }
            catch (Exception e) {
                socket = null;
            }
            finally {
                fireMessage(request.getUrl());
            }
        }
    }


    /**
     * Adds listener for progress events.
     *
     * @param listener listener for progress events
     */
    public synchronized void addListener(TransferListener listener) {
        // Vector allows duplicates, so a listener added twice is notified twice; removeListener
        // removes only its first occurrence.
        listeners.addElement(listener);
    }


    /**
     * Removes listener for progress events.
     *
     * @param listener listener for progress events
     */
    public synchronized void removeListener(TransferListener listener) {
        listeners.removeElement(listener);
    }


    /**
     * Fires status event.
     *
     * @param status current status
     */
    protected void fireStatus(String status) {
        // Because the listeners are cloned under the lock, a listener can add or remove listeners
        // during its callback without changing this loop; callbacks run in registration order.
        Vector v = new Vector();
        StatusEvent se = new StatusEvent(this, status);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        TransferListener r;
        for (int i = 0; i < v.size(); i++) {
            r = (TransferListener) v.elementAt(i);
            r.onStatus(se);
        }
    }


    /**
     * Fires progress event.
     *
     * @param address remote source/target address
     * @param progress current progress value
     * @param type type (0 - download; 1 - upload)
     */
    protected void fireProgress(String address, long progress, int type) {
        // The progress value is a running byte total, not a delta; type 1 marks upload and type 0
        // marks download.
        Vector v = new Vector();
        ProgressEvent pe = new ProgressEvent(this, address, progress, type);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        TransferListener r;
        for (int i = 0; i < v.size(); i++) {
            r = (TransferListener) v.elementAt(i);
            r.onProgress(pe);
        }
    }


    /**
     * Fires message event.
     *
     * @param message terminating message
     */
    protected void fireMessage(String message) {
        // Called from disconnect with the request URL, after the socket close has been attempted.
        Vector v = new Vector();
        MessageEvent me = new MessageEvent(this, message);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        TransferListener r;
        for (int i = 0; i < v.size(); i++) {
            r = (TransferListener) v.elementAt(i);
            r.onMessage(me);
        }
    }


    /**
     * Executes file request.
     *
     * @param fileRequest file request
     * @return response
     * @throws HttpException an http error has occured
     */
    protected Response sendFileRequest(FileRequest fileRequest) throws HttpException {
        // Only multipart requests stream a file from disk; any other file request is sent whole
        // through sendDataRequest.
        if (fileRequest.isMultipart()) {
            Enumeration enumeration;
            String head;
            String tail;
            try {
                connect();
                // The request line and the constant at index 0 are written before any body bytes.
                head = fileRequest.buildRequestLine() + lookupStrings[0];
                outputStream.write(head.getBytes());
                File file = null;
                enumeration = fileRequest.getEntities();
                // Only the first entity with a non-null file is streamed; the loop stops at that
                // entity.
                while (enumeration.hasMoreElements()) {
                    MimeEntity entity = (MimeEntity)enumeration.nextElement();
                    if (entity.getFile() != null) {
                        file = entity.getFile();
                        break;
                    }
                }
                // When no entity has a file, the HttpException thrown here is caught below and
                // rewrapped, and the socket is still closed by finally.
                if (file == null) {
                    throw new HttpException(lookupStrings[9]);
                }
                // The form is converted to a String and back with the platform default charset. It
                // is split at the first occurrence of the marker, and file bytes are sent in place
                // of the marker. For example, with the marker at index 120 and a marker length of
                // 8, head is characters 0 to 119 and tail starts at 128. A missing marker makes
                // indexOf return -1 and substring throw, which ends in HttpException.
                byte[] form = fileRequest.serialize();
                String s = new String(form);
                head = s.substring(0, s.indexOf(lookupStrings[10]));
                tail = s.substring(head.length() + lookupStrings[10].length());
                byte[] bytes = head.getBytes();
                outputStream.write(bytes, 0, bytes.length);
                fireProgress(fileRequest.getUrl(), bytes.length, 1);
                // The progress total includes the head. With a 200-byte head, a 2500-byte file and
                // 1024-byte buffers, the reported totals are 200, 1224, 2224 and 2700, then 2700
                // plus the tail length.
                int total = bytes.length;
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] b = new byte[uploadBufferSize];
                int n = -1;
                try {
                    while ((n = fileInputStream.read(b, 0, b.length)) != -1) {
                        outputStream.write(b, 0, n);
                        total = total + n;
                        fireProgress(fileRequest.getUrl(), total, 1);
                    }
                }
                finally {
                    // The file is closed even if writing to the socket fails.
                    fileInputStream.close();
                }
                outputStream.flush();
                bytes = tail.getBytes();
                outputStream.write(bytes, 0, bytes.length);
                fireProgress(fileRequest.getUrl(), total + bytes.length, 1);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Only the status line is parsed. Whatever follows is collected raw by the loop
                // below until the server closes the stream, so the call returns only once the
                // connection ends.
                String replyString = new LineReader(inputStream).readLine();
                log(lookupStrings[3]);
                log(replyString);
                b = new byte[downloadBufferSize];
                n = 0;
                long totalReceived = 0;
                while ((n = inputStream.read(b)) != -1) {
                    os.write(b, 0, n);
                    totalReceived = totalReceived + n;
                    fireProgress(fileRequest.getUrl(), totalReceived, 0);
                }
                byte[] data = os.toByteArray();
                log(lookupStrings[5]);
                log(new String(data));
                // The Response gets the bytes after the status line; its code and message come
                // from the status line alone.
                Response response = new Response(data);
                response.setReplyCode(parseReplyCode(replyString));
                response.setReplyMessage(parseReplyMessage(replyString));
                log(lookupStrings[4]);
                return response;
            }
            catch (Exception e) {
                e.printStackTrace();
                // Every failure, including the HttpException thrown above, is wrapped in a new
                // HttpException with the original as its cause.
                throw new HttpException(e.getMessage(), e);
            }
            finally {
                disconnect();
            }
        }
        else {
            return sendDataRequest(fileRequest);
        }
    }


    /**
     * Executes data request.
     *
     * @param request request
     * @return response
     * @throws HttpException an http error has occured
     */
    protected Response sendDataRequest(HttpRequest request) throws HttpException {
        Response response;
        String head;
        try {
            connect();
            head = request.buildRequestLine() + lookupStrings[0];
            outputStream.write(head.getBytes());

            // The body is written in chunks of uploadBufferSize, with cumulative progress after
            // each chunk. For example, 2500 bytes with a 1024-byte buffer are written as 1024,
            // 1024 and 452 bytes, reporting 1024, 2048 and 2500. An empty body skips the loop and
            // fires no upload progress.
            byte[] bytes = request.serialize();
            int remaining = bytes.length;
            int offset = 0;
            int bytesToUpload = uploadBufferSize;

            while (offset<bytes.length) {
                remaining = bytes.length-offset;
                bytesToUpload = uploadBufferSize;
                if (remaining>=bytesToUpload) {
                    outputStream.write(bytes, offset, uploadBufferSize);
                    offset += uploadBufferSize;
                    fireProgress(request.getUrl(), offset, 1);
                }
                else {
                    outputStream.write(bytes, offset, bytes.length-offset);
                    offset += (bytes.length-offset);
                    fireProgress(request.getUrl(), offset, 1);
                }
            }

            outputStream.flush();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Reads the reply the same way as sendFileRequest: status line first, then all
            // remaining bytes until end of stream.
            String replyString = new LineReader(inputStream).readLine();
            log(lookupStrings[3]);
            log(replyString);
            byte[] b = new byte[downloadBufferSize];
            int n = 0;
            long totalReceived = 0;
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
                totalReceived = totalReceived + n;
                fireProgress(request.getUrl(), totalReceived, 0);
            }
            byte[] data = os.toByteArray();
            log(lookupStrings[5]);
            log(new String(data));
            response = new Response(data);
            log(lookupStrings[2]);
            response.setReplyCode(parseReplyCode(replyString));
            log(lookupStrings[1]);
            response.setReplyMessage(parseReplyMessage(replyString));
            log(lookupStrings[4]);
            return response;

        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);

        } finally {
            disconnect();

        }
    }


    /**
     * Executes simple request.
     *
     * @param request request
     * @return response
     * @throws HttpException an http error has occured
     */
    protected Response sendSimpleRequest(HttpRequest request) throws HttpException {
        Response response;
        String head;
        try {
            connect();
            // Unlike sendDataRequest, this logs the request line, writes the body in a single call
            // without upload progress, and does not log the reply.
            head = request.buildRequestLine();
            log(head);
            outputStream.write(head.getBytes());
            outputStream.write(lookupStrings[0].getBytes());
            outputStream.write(request.serialize());
            outputStream.flush();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            String replyString = new LineReader(inputStream).readLine();
            byte[] b = new byte[downloadBufferSize];
            int n = 0;
            long totalReceived = 0;
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
                totalReceived = totalReceived + n;
                fireProgress(request.getUrl(), totalReceived, 0);
            }
            byte[] data = os.toByteArray();
            response = new Response(data);
            response.setReplyCode(parseReplyCode(replyString));
            response.setReplyMessage(parseReplyMessage(replyString));
            return response;

        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);

        } finally {

            disconnect();
        }
    }


    /**
     * Executes buffered request.
     *
     * @param request request
     * @return response
     * @throws HttpException an http error has occured
     */
    protected Response sendBufferedRequest(HttpRequest request) throws HttpException {
        Response response;
        String head;
        try {
            connect();
            // Uses the same write and read sequence as sendSimpleRequest; executeRequest picks it
            // for the method at index 6 and for any method it does not match.
            head = request.buildRequestLine();
            log(head);
            outputStream.write(head.getBytes());
            outputStream.write(lookupStrings[0].getBytes());
            outputStream.write(request.serialize());
            outputStream.flush();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            String replyString = new LineReader(inputStream).readLine();
            byte[] b = new byte[downloadBufferSize];
            int n = 0;
            long totalReceived = 0;
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
                totalReceived = totalReceived + n;
                fireProgress(request.getUrl(), totalReceived, 0);
            }
            byte[] data = os.toByteArray();
            response = new Response(data);
            response.setReplyCode(parseReplyCode(replyString));
            response.setReplyMessage(parseReplyMessage(replyString));
            return response;
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }
        finally {
            disconnect();
        }
    }


    /**
     * Returns response reply code.
     *
     * @param replyString reply string
     * @return response reply code
     */
    private static int parseReplyCode(String replyString) {
        // Splits on spaces and parses the second token, so "HTTP/1.1 404 Not Found" gives 404. A
        // null line gives -1. A line with fewer than two tokens, or a second token that is not a
        // number, throws; the send routines rewrap that as HttpException.
        int replyCode = -1;
        if (replyString != null) {
            StringTokenizer st = new StringTokenizer(replyString, " ");
            String tmp = st.nextToken();
            replyCode = Integer.parseInt(st.nextToken());
        }
        return replyCode;
    }


    /**
     * Returns response reply message.
     *
     * @param replyString reply string
     * @return response reply message
     */
    private static String parseReplyMessage(String replyString) {
        // Returns null for a null line. The empty catch swallows any parsing exception and returns
        // whatever replyMessage held at that point.
        String replyMessage = null;
        try {
            if (replyString != null) {
                StringTokenizer st = new StringTokenizer(replyString, " ");
                String tmp = st.nextToken();
                // the rest of the line after the version: the code, then the reason
                replyMessage = replyString.substring(tmp.length()).trim();
                st = new StringTokenizer(replyMessage, "");
                String str = st.nextToken();

                replyMessage = st.nextToken();
            }
        }
        catch (Exception e) {
        }
        return replyMessage;
    }


    /**
     * Executes file request.
     *
     * @param request request
     * @return response
     * @throws HttpException an http error has occured
     */
    public Response execute(FileRequest request) throws HttpException {
        // Holding this object's lock for the whole exchange allows one request at a time per
        // client and keeps the request field stable for connect and disconnect. addListener and
        // removeListener wait on the same lock until the exchange ends.
        synchronized (this) {
            this.request = request;
            return sendFileRequest(request);
        }
    }


    /**
     * Executes request.
     *
     * @param request request
     * @return response
     * @throws HttpException an http error has occured
     */
    public Response executeRequest(HttpRequest request) throws HttpException {
        synchronized (this) {
            this.request = request;
            // The request method is compared with the constants at indices 6, 8 and 7 in that
            // order; a method matching none of them is sent buffered.
            if (request.getMethod().equals(lookupStrings[6])) {
                return sendBufferedRequest(request);
            }
            else if (request.getMethod().equals(lookupStrings[8])) {
                return sendDataRequest(request);
            }
            else if (request.getMethod().equals(lookupStrings[7])) {
                return sendSimpleRequest(request);
            }
            else {
                return sendBufferedRequest(request);
            }
        }
    }


    /**
     * Executes request. Saves reponse data to file.
     *
     * @param request request
     * @param file output file
     * @return response
     * @throws HttpException an http error has occured
     */
    public Response executeToFile(HttpRequest request, File file) throws HttpException {
        synchronized (this) {
            Response response;
            try {
                // executeRequest takes the same lock again, which Java allows because the lock is
                // reentrant. FileOutputStream truncates an existing file before the response data
                // is written.
                response = executeRequest(request);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(response.getData());
                fileOutputStream.close();
            }
            catch (Exception e) {
                // Failures from the request or from the file write are both rewrapped, so the
                // caller sees only HttpException.
                throw new HttpException(e.getMessage(), e);
            }
            return response;
        }
    }


    /**
     * Logs debug info.
     */
    private void log(String str) {
        // Messages are dropped unless logging is enabled.
        if (logging) {
            logStream.println(str);
        }
    }


    /**
     * Returns log output stream.
     *
     * @return log output stream
     */
    public PrintStream getLogStream() {
        return logStream;
    }


    /**
     * Sets log output stream.
     *
     * @param stream log output stream
     */
    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }


    /**
     * Enable or disable logging events in HTTP layer.
     *
     * @param flag true to enable logging in HTTP layer, false otherwise
     */
    public void setLogging(boolean flag) {
        logging = flag;
    }


    /**
     * Checks whether logging is enabled int HTTP layer.
     *
     * @return true if logging is enabled int HTTP layer , false otherwise
     */
    public boolean isLogging() {
        return logging;
    }


    /**
     * Sets timeout.
     *
     * @param timeout timeout
     */
    public void setTimeout(int timeout) {
        // Applied at the next connect; a socket already open keeps its timeout.
        this.timeout = timeout;
    }


    /**
     * Returns timeout.
     *
     * @return timeout
     */
    public int getTimeout() {
        return timeout;
    }


    /**
     * Returns upload buffer size (bytes).
     *
     * @return upload buffer size (bytes)
     */
    public int getUploadBufferSize() {
        return uploadBufferSize;
    }


    /**
     * Sets upload buffer size (bytes).
     *
     * @param value upload buffer size (bytes)
     */
    public void setUploadBufferSize(int value) {
        // Also sets how often upload progress fires, since each chunk or file read triggers one
        // event.
        uploadBufferSize = value;
    }


    /**
     * Returns download buffer size (bytes).
     *
     * @return download buffer size (bytes)
     */
    public int getDownloadBufferSize() {
        return downloadBufferSize;
    }


    /**
     * Sets download buffer size (bytes).
     *
     * @param value download buffer size (bytes)
     */
    public void setDownloadBufferSize(int value) {
        downloadBufferSize = value;
    }


    /**
     * Sets proxy credentials.
     *
     * @param userName proxy user name
     * @param password proxy password
     */
    public void setProxyCredentials(String userName, String password) {
        proxyUser = userName;
        proxyPassword = password;
    }


    /**
     * Sets proxy host and port.
     *
     * @param host proxy host
     * @param port proxy port
     */
    public void setProxy(String host, int port) {
        // Passing a null host makes later connects go direct, whatever the port.
        proxyHost = host;
        proxyPort = port;
    }


    /**
     * Sets prefered proxy scheme.
     *
     * @param scheme preferred proxy scheme
     */
    public void setProxyScheme(String scheme) {
        proxyScheme = scheme;
    }


    /**
     * Resets client to original state. Clears all user defined settings.
     */
    public void reset() {
        // Restores the proxy host, port, credentials and scheme to their initial values; timeout,
        // buffer sizes, logging and listeners keep their current values.
        setProxyCredentials(null, null);
        setProxy(null, defaultPort);
        setProxyScheme(defaultScheme);
    }


}
