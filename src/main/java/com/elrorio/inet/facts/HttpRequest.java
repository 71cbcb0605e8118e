/*
 * Builds an HTTP request message on top of a MIME entity, holding the target URL, the method, an
 * optional host and port, credentials, a key/value table mirrored into one header, and an ordered
 * list of RequestParam entries. Changing the URL or host re-runs resolveUrl and updateHostHeader
 * so the host header follows the current state. buildRequestLine forms the first line and, for two
 * of the methods, appends the entries to the URL as a query string. For the method in strings[4],
 * serialize instead places the entries in the body through buildPostBody and sets a length header,
 * then adds connection and credential headers depending on whether a host is set before delegating
 * to the superclass.
 */
package com.elrorio.inet.facts;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.inet.url.Base64Encoder;
import com.elrorio.inet.url.UrlParser;
import com.elrorio.util.ByteString;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HttpRequest facilitates the creation of a Request message.
 * Its entries are URL-encoded into the query string or into the request body,
 * depending on the request method.
 **/
public class HttpRequest extends MimeEntity implements Serializable {

    private static final byte CR = 13;
    private static final byte LF = 10;
    /**
     * Key/value pairs added by addParameter; the whole table is rewritten into one header after
     * each put, and since it is a Hashtable the pairs come out in hash order, not insertion order.
     */
    private Hashtable parameters = new Hashtable();
    /**
     * Ordered RequestParam entries; addEntry allows repeated names, putEntry replaces matching
     * names, and the entries are written into the query string or the body depending on the
     * method.
     */
    private Vector entries = new Vector();
    /**
     * Defaults to strings[2], the same value the one-argument constructor passes and the first
     * branch of buildRequestLine compares against.
     */
    private String method = strings[2];
    private String url;
    private int timeout;
    /**
     * When non-null, resolveUrl and buildRequestLine use the full URL form, and serialize adds the
     * credentials header.
     */
    private String host;
    /**
     * Only stored and returned; the host header takes its port from the parsed URL, not from this
     * field.
     */
    private int port = 80;
    private String username;
    private String password;
    /**
     * Appended after strings[5] as the last piece of the request line.
     */
    private String suffix = strings[15];
    /**
     * True selects the character-by-character encoder in urlEncode; false hands the text to
     * URLEncoder.encode.
     */
    private boolean urlEncode = true;
    /**
     * 256 entries indexed by a byte value; urlEncode appends one entry for each byte of a
     * character's UTF-8 form.
     */
    static final String[] escapes;
    /**
     * Read into a local by several methods; the behaviour described in the comments below is the
     * path taken when it is false.
     */
    public static boolean debug = false;
    /**
     * Header names and literal pieces of the request, addressed by index throughout the class.
     */
    private static final String[] strings;

    static {
        // Both tables are filled by passing each slot through toChars and decodeString; the
        // instance field initializers read strings[2] and strings[15], which is possible because
        // static initialization finishes before any instance is created.
        String[] a = new String[26];
        for (int i = 0; i < a.length; i++) {
            a[i] = decodeString(toChars(""));
        }
        strings = a;
        a = new String[256];
        for (int i = 0; i < a.length; i++) {
            a[i] = decodeString(toChars(""));
        }
        escapes = a;
    }

    public HttpRequest(String url) throws HttpException {
        // Delegates with strings[2] as the method, so both constructors run the same URL and
        // header setup.
        this(url, strings[2]);
    }

    /**
     * @param method the request method
     **/
    public HttpRequest(String url, String method) throws HttpException {
        // Uppercases before anything else; a null method throws NullPointerException here, unlike
        // setMethod, which ignores null.
        this.method = method.toUpperCase();
        try {
            // setUrl swallows its own parse errors, so the following UrlParser construction is
            // what turns a malformed URL into an HttpException, and the second updateHostHeader
            // call can now report failures instead of hiding them.
            setUrl(url);
            // Gives the strings[14] header its default value of strings[13] at construction;
            // callers can replace it later through setHeader.
            setHeader(strings[14], strings[13]);
            new UrlParser(url);
            updateHostHeader();
        } catch (MalformedURLException e) {
            // Both failure kinds are wrapped in HttpException with the original exception kept as
            // the cause.
            throw new HttpException(e.getMessage(), e);
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Sets the host. When a host is set, the request carries the full URL
     * and the credentials are sent as a header.
     *
     * @param host the host
     **/
    public void setHost(String host) {
        // resolveUrl depends on the host, so the host header is recomputed under the same lock; if
        // that fails, the exception is dropped and the previous host header stays in place.
        synchronized (this) {
            this.host = host;
            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getHost() {
        return host;
    }

    /**
     * Sets the port of the host.
     *
     * @see #setHost(String)
     **/
    public void setPort(int port) {
        // Does not touch any header; the host header keeps the port parsed from the URL.
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The credentials are sent as a header if a host is set.
     *
     * @see #setHost(String)
     **/
    public void setCredentials(String username, String password) {
        // Only stores the pair; serialize turns it into a header through setCredentialsHeader, and
        // only when a host is set.
        synchronized (this) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Adds a key value pair and sets a header listing all pairs
     **/
    public void addParameter(String key, String value) {
        // Null keys or values make Hashtable.put throw NullPointerException before the try, so
        // that exception reaches the caller; a repeated key replaces its earlier value.
        boolean b = HttpRequest.debug;
        this.parameters.put(key, value);
        try {
            ParameterizedHeader header = new ParameterizedHeader();
            // The header named strings[24] is rebuilt from every pair in the table on each call,
            // so it always reflects the whole table, not just the newest pair.
            header.setName(strings[24]);
            Enumeration keys = this.parameters.keys();
            StringBuffer sb = new StringBuffer();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = (String) this.parameters.get(key);
                sb.append(key).append("").append(value);
                if (!b) {
                    if (keys.hasMoreElements()) {
                        // strings[25] separates pairs and is skipped after the last one, e.g. two
                        // pairs give key, value, separator, key, value.
                        sb.append(strings[25]);
                    }
                }
                if (b) {
                    break;
                }
            }
            header.setValue(sb.toString());
            setHeader(header);
            return;
        } catch (Exception e) {
            // Any failure while building the header is only printed; the pair stays in the table
            // and the earlier header value remains.
            e.printStackTrace();
        }
    }

    /**
     * Adds the specified header, disabling folding
     *
     * @param header Header to include in the Request message
     **/
    @Override
    public void addHeader(ParameterizedHeader header) {
        // Both addHeader overloads and both setHeader overloads disable folding before delegating,
        // so no header added or set through them is folded.
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Constructs a new ParameterizedHeader with the specified arguments. Folding is disabled.
     *
     * @param name
     * @param value
     * @throws com.elrorio.inet.header.HeaderException if the header cannot be created
     **/
    @Override
    public void addHeader(String name, String value) throws HeaderException {
        // Builds its own ParameterizedHeader instead of calling the other overload, so it has to
        // disable folding itself.
        ParameterizedHeader header = new ParameterizedHeader(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Sets the specified header, disabling folding
     *
     * @param header
     **/
    @Override
    public void setHeader(ParameterizedHeader header) {
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Sets a new header with the specified name and value, disabling folding
     *
     * @param name
     * @param value
     * @throws com.elrorio.inet.header.HeaderException
     */
    @Override
    public void setHeader(String name, String value) throws HeaderException {
        ParameterizedHeader header = new ParameterizedHeader(name, value);
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Adds the specified RequestParam to the request
     *
     * @param entry
     **/
    public void addEntry(RequestParam entry) {
        // Appends without looking at names, so the same name may appear several times and each
        // occurrence is written out.
        entries.add(entry);
    }

    /**
     * Replaces the entries with the same name as the specified RequestParam,
     * or adds it if none matches
     *
     * @param entry
     **/
    public void putEntry(RequestParam entry) {
        // Scans the whole list and replaces every entry with a matching name by this same object;
        // e.g. [a=1, b=2, a=3] with a=9 becomes [a=9, b=2, a=9]. It appends only when nothing
        // matched, and a stored entry whose name is null makes the equals call throw.
        boolean b = HttpRequest.debug;
        String name = entry.getName();
        boolean replaced = false;
        int i = 0;
        while (true) {
            if (i < this.entries.size()) {
                RequestParam tmp = (RequestParam) this.entries.get(i);
                if (!b) {
                    if (tmp.getName().equals(name)) {
                        this.entries.set(i, entry);
                        replaced = true;
                    }
                    i++;
                }
                if (!b) {
                    continue;
                }
            }
            break;
        }
        if (!replaced) {
            addEntry(entry);
        }
    }

    /**
     * Puts the specified name and value in a new RequestParam
     *
     * @param name
     * @param value
     * @see #putEntry(RequestParam)
     **/
    public void setEntry(String name, String value) {
        // Replace-or-add by name, in contrast to appendEntry, which always appends.
        putEntry(new RequestParam(name, value));
    }

    /**
     * Appends the specified name and value in a new RequestParam
     *
     * @param name
     * @param value
     * @see #addEntry(RequestParam)
     **/
    public void appendEntry(String name, String value) {
        addEntry(new RequestParam(name, value));
    }

    /**
     * Removes all RequestParams of this HttpRequest
     **/
    public void clearEntries() {
        // Leaves the key/value table and its header untouched.
        entries.clear();
    }

    /**
     * Removes all Parameters of this HttpRequest
     **/
    public void clearParameters() {
        // Empties the table, but the header written by addParameter keeps its last value until
        // addParameter runs again.
        parameters.clear();
    }

    /**
     * Returns an Enumeration of the RequestParams of this HttpRequest
     *
     * @return Enumeration
     **/
    public Enumeration getEntries() {
        // Enumerates the live Vector, so later changes to the entries are visible through it.
        return entries.elements();
    }

    /**
     * Sets an authentication header with the encoded username and password
     *
     * @param username
     * @param password
     **/
    public void setBasicAuth(String username, String password) throws HttpException {
        synchronized (this) {
            try {
                // A null username or password becomes the text "null" through string
                // concatenation.
                String username_password = username + ':' + password;
                // Base64-encodes the platform-default bytes of the joined pair and prefixes
                // strings[10]; setCredentialsHeader uses the same prefix under the header name
                // strings[23].
                setHeader(new ParameterizedHeader(strings[9], strings[10] + new String(new Base64Encoder().encode(username_password.getBytes()))));
            } catch (HeaderException e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Sets the authentication header to the supplied value,
     * so that other authentication types can be used.
     *
     * @param authString
     **/
    public void setAuthHeader(String authString) throws HttpException {
        try {
            // Stores the value as given under strings[8], letting callers supply any
            // authentication scheme.
            setHeader(new ParameterizedHeader(strings[8], authString));
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Returns the value of the header set by setAuthHeader, or null if it is not set
     **/
    public String getAuthHeader() {
        // Reads the header named by strings[8], the name setAuthHeader writes, and returns its
        // value with quoting removed.
        ParameterizedHeader header = getHeader(strings[8]);
        if (!HttpRequest.debug) {
            if (header == null) {
                return null;
            }
        }
        return header.getUnquotedValue();
    }

    /**
     * @param method the request method
     **/
    public void setMethod(String method) {
        // Null is ignored and the current method kept; other values are uppercased so the equals
        // comparisons in buildRequestLine and serialize see one normalized form.
        if (method != null) {
            synchronized (this) {
                this.method = method.toUpperCase();
            }
        }
    }

    public String getMethod() {
        return method;
    }

    /**
     * Sets the url of this Request
     **/
    public void setUrl(String url) {
        synchronized (this) {
            try {
                // The parse result is discarded and its exception swallowed, so even a malformed
                // URL is still stored on the next line.
                new UrlParser(url).getQuery();
            } catch (Exception e) {
            }
            this.url = url;
            try {
                // Failures are dropped here too, leaving the previous host header when the new URL
                // cannot be resolved.
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Resolve proper form of the URL.
     *
     * @return String
     **/
    private String resolveUrl() throws MalformedURLException {
        // Without a host, the stored URL is returned unchanged. With a host, the URL is parsed;
        // when its protocol equals strings[12] ignoring case, the first eight characters of the
        // parsed URL are replaced by strings[11], and otherwise the stored URL is returned.
        boolean b = HttpRequest.debug;
        String url = getHost();
        if (!b) {
            if (url != null) {
                UrlParser parser = new UrlParser(this.url);
                url = parser.getProtocol();
                if (!b) {
                    if (url.equalsIgnoreCase(strings[12])) {
                        return strings[11] + parser.getUrl().substring(8);
                    }
                    url = this.url;
                }
                return url;
            }
            url = this.url;
        }
        return url;
    }

    /**
     * Sets the strings[0] header from the resolved URL: the host alone when the parsed port is 80,
     * otherwise the host with the port added, e.g. port 8080 adds the digits 8080.
     */
    private void updateHostHeader() throws MalformedURLException, HeaderException {
        boolean b = HttpRequest.debug;
        UrlParser parser = new UrlParser(resolveUrl());
        if (!b) {
            if (parser.getPort() == 80) {
                setHeader(strings[0], parser.getHost());
            } else {
                setHeader(strings[0], parser.getHost() + "" + parser.getPort());
            }
            if (!b) {
                return;
            }
        }
        setHeader(strings[0], parser.getHost());
    }

    /**
     * Constructs the first line of the request from the method, the URL,
     * the entries for query methods and the suffix.
     *
     * @return the first line of the request
     * @throws MalformedURLException if the URL is malformed.
     **/
    protected String buildRequestLine() throws MalformedURLException {
        // Only three methods get a method token and target; for any other method the line holds
        // just strings[5] and the suffix.
        StringBuffer request = new StringBuffer();
        if (getMethod().equals(strings[2])) {
            String url = resolveUrl();
            StringBuffer sb = new StringBuffer(url);
            Enumeration entries = this.entries.elements();
            if (entries.hasMoreElements()) {
                // The separator placed before the first entry depends on whether the stored URL
                // already contains the searched literal, so existing query text is extended rather
                // than restarted.
                if (this.url.indexOf("") == -1) {
                    sb.append("");
                } else {
                    sb.append("");
                }
            }
            while (entries.hasMoreElements()) {
                RequestParam entry = (RequestParam) entries.nextElement();
                // Entries marked as encoded are copied as they are; others go through urlEncode,
                // for both the name and the value.
                if (!entry.isEncoded()) {
                    url = urlEncode(entry.getName());
                } else {
                    url = entry.getName();
                }
                sb.append(url);
                sb.append("");
                // A null value writes the name and its separator with no value after them.
                if (entry.getValue() != null) {
                    if (!entry.isEncoded()) {
                        url = urlEncode(entry.getValue());
                    } else {
                        url = entry.getValue();
                    }
                    sb.append(url);
                }
                // Separators go only between entries, never after the last one.
                if (entries.hasMoreElements()) {
                    sb.append("");
                }
            }

            // The built URL is parsed again so its parts can be picked: the full URL when a host
            // is set, otherwise the path, prefixed when it lacks the leading literal, plus any
            // query.
            UrlParser parser = new UrlParser(sb.toString());
            request.append(strings[7]);
            url = getHost();
            if (url != null) {
                request.append(parser.getUrl());
            } else {
                url = parser.getPath();
                if (!url.startsWith("")) {
                    request.append("");
                }
                request.append(parser.getPath());
                String url2 = parser.getQuery();
                if (url2 != null) {
                    request.append("");
                    request.append(url2);
                }
            }
        } else if (getMethod().equals(strings[4])) {
            // Entries are not added here because serialize puts them into the body; this branch
            // also reads getUrl directly rather than resolveUrl, so a host does not change the URL
            // form used.
            StringBuffer sb = new StringBuffer(getUrl());
            UrlParser parser = new UrlParser(sb.toString());
            request.append(strings[3]);
            String url = getHost();
            if (url != null) {
                request.append(parser.getUrl());
            } else {
                url = parser.getPath();
                if (!url.startsWith("")) {
                    request.append("");
                }
                request.append(parser.getPath());
                String url2 = parser.getQuery();
                if (url2 != null) {
                    request.append("");
                    request.append(url2);
                }
            }
        } else if (getMethod().equals(strings[1])) {
            // Builds the query string exactly as the strings[2] branch does and differs only in
            // the strings[6] token written first.
            String url = resolveUrl();
            StringBuffer sb = new StringBuffer(url);
            Enumeration entries = this.entries.elements();
            if (entries.hasMoreElements()) {
                if (this.url.indexOf("") == -1) {
                    sb.append("");
                } else {
                    sb.append("");
                }
            }
            while (entries.hasMoreElements()) {
                RequestParam entry = (RequestParam) entries.nextElement();
                if (!entry.isEncoded()) {
                    url = urlEncode(entry.getName());
                } else {
                    url = entry.getName();
                }
                sb.append(url);
                sb.append("");
                if (entry.getValue() != null) {
                    if (!entry.isEncoded()) {
                        url = urlEncode(entry.getValue());
                    } else {
                        url = entry.getValue();
                    }
                    sb.append(url);
                }
                if (entries.hasMoreElements()) {
                    sb.append("");
                }
            }

            UrlParser parser = new UrlParser(sb.toString());
            request.append(strings[6]);
            url = getHost();
            if (url != null) {
                request.append(parser.getUrl());
            } else {
                url = parser.getPath();
                if (!url.startsWith("")) {
                    request.append("");
                }
                request.append(parser.getPath());
                String url2 = parser.getQuery();
                if (url2 != null) {
                    request.append("");
                    request.append(url2);
                }
            }
        }
        // Every method, including unmatched ones, ends the line with strings[5] followed by the
        // suffix.
        request.append(strings[5] + suffix);
        return request.toString();
    }

    /**
     * Constructs the request body from the url-encoded entries
     *
     * @return request body
     * @throws com.elrorio.inet.facts.HttpException
     **/
    protected String buildPostBody() throws HttpException {
        // Encodes the entries with the same rules as the query string, under the object's lock,
        // and returns an empty string, never null, when there are no entries.
        StringBuffer sb = new StringBuffer();
        synchronized (this) {
            try {
                Enumeration entries = this.entries.elements();
                if (entries.hasMoreElements()) {
                    // A leading literal is added only when the method equals strings[2].
                    if (this.method.equals(strings[2])) {
                        sb.append("");
                    }
                    while (entries.hasMoreElements()) {
                        RequestParam entry = (RequestParam) entries.nextElement();
                        sb.append(entry.isEncoded() ? entry.getName() : urlEncode(entry.getName()));
                        String value = entry.getValue();
                        if (value != null) {
                            sb.append("");
                            sb.append(entry.isEncoded() ? value : urlEncode(value));
                        }
                        if (entries.hasMoreElements()) {
                            sb.append("");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during encoding is wrapped in HttpException.
                throw new HttpException(e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * Sets a header with the encoded credentials if a username is set
     **/
    private void setCredentialsHeader() throws HeaderException {
        // Without a username no header is set; a null password becomes the text "null" in the
        // joined value.
        String value = this.username;
        if (!HttpRequest.debug) {
            if (value == null) {
                return;
            }
            value = this.username + "" + this.password;
        }
        // Uses the same prefix as setBasicAuth but the header name strings[23].
        setHeader(strings[23], strings[10] + new String(new Base64Encoder().encode(value.getBytes())));
    }

    /**
     * Returns the Request's byte array representation
     *
     * @return byte array
     * @throws com.elrorio.inet.header.HeaderException
     **/
    @Override
    public byte[] serialize() throws HeaderException {
        // Only the strings[4] method gets a body and a length header; the superclass is serialized
        // once here to measure and again at the end with the updated headers.
        if (this.method.equals(strings[4])) {
            try {
                String body = buildPostBody();
                if (body != null) {
                    if (body.length() > 0) {
                        // An empty body is not set, so a request without entries keeps whatever
                        // text it already had.
                        setText(body);
                    }
                }
                ByteString data = new ByteString(super.serialize());
                byte[] zero = {};
                // length of the serialized form, adjusted below for the first part holding a file
                long offset = data.substring(data.indexOf(zero) + zero.length).toByteArray().length;
                for (int i = 0; i < this.parts.size(); i++) {
                    MimeEntity part = (MimeEntity) this.parts.get(i);
                    if (part.getFile() != null) {
                        // Only the first part holding a file is counted: its file length is added
                        // and the byte length of strings[22] subtracted.
                        offset = offset + part.getFile().length() - strings[22].getBytes().length;
                        break;
                    }
                }
                // strings[16] receives the default strings[18] only when no such header exists, so
                // a value set by the caller is kept.
                if (getHeader(strings[16]) == null) {
                    setHeader(new ParameterizedHeader(strings[16], strings[18]));
                }
                // Replaced on every call, so repeated serialization recomputes the length instead
                // of keeping a stale one.
                setHeader(new ParameterizedHeader(strings[17], Long.toString(offset)));
            } catch (HttpException he) {
                // HttpException from buildPostBody is rewrapped because this method may only
                // declare HeaderException.
                throw new HeaderException(he.getMessage(), he);
            }
        }

        // With a host, the credentials header is added and strings[21] is set to strings[20];
        // without one, only strings[19] is set to strings[20].
        if (this.host != null) {
            setCredentialsHeader();
            setHeader(strings[21], strings[20]);
        } else {
            setHeader(strings[19], strings[20]);
        }
        return super.serialize();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String version) {
        // The value becomes the tail of the request line built by buildRequestLine.
        this.suffix = version;
    }

    /**
     * URL-encodes a String
     */
    private String urlEncode(String s) {
        if (!urlEncode) {
            // The single-argument URLEncoder.encode uses the platform default encoding.
            return URLEncoder.encode(s);
        }

        StringBuffer out = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Letters, digits and -_.!~*'() pass through unchanged and space becomes '+'; every
            // other character is written as the escapes entries for its UTF-8 bytes.
            if ('A' <= c && c <= 'Z') {
                out.append(c);
            } else if ('a' <= c && c <= 'z') {
                out.append(c);
            } else if ('0' <= c && c <= '9') {
                out.append(c);
            } else if (c == ' ') {
                out.append('+');
            } else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~'
                    || c == '*' || c == '\'' || c == '(' || c == ')') {
                out.append(c);
            } else if (c <= 0x007F) {
                out.append(escapes[c]);
            } else if (c <= 0x07FF) {
                // Two-byte form, e.g. 0xE9 gives 0xC0|0x03 = 0xC3 and 0x80|0x29 = 0xA9; the
                // indexes stay within 0xC0..0xDF and 0x80..0xBF.
                out.append(escapes[0xC0 | c >> 6]);
                out.append(escapes[0x80 | c & 0x3F]);
            } else {
                // Three-byte form, e.g. 0x20AC gives 0xE2, then 0x80|0x02 = 0x82, then 0x80|0x2C =
                // 0xAC, all within the 256-entry table.
                out.append(escapes[0xE0 | c >> 12]);
                out.append(escapes[0x80 | (c >> 6) & (0x3F)]);
                out.append(escapes[0x80 | c & 0x3F]);
            }
        }
        return out.toString();
    }

    /**
     * @return true if urlEncoding is enabled
     */
    public boolean isUrlEncode() {
        return urlEncode;
    }

    public void setUrlEncode(boolean urlEncode) {
        this.urlEncode = urlEncode;
    }

    /**
     * A one-character input has that character XORed with ':' before decodeString applies its own
     * per-position XOR; longer inputs pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= ':';
        }
        return ca;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by its position modulo 5,
     * and interns the resulting string.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (c ^ 53);
                    break;
                case 1:
                    chars[i] = (char) (c ^ 45);
                    break;
                case 2:
                    chars[i] = (char) (c ^ 83);
                    break;
                case 3:
                    chars[i] = (char) (c ^ '8');
                    break;
                default:
                    chars[i] = (char) (c ^ ':');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
