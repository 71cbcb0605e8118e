package com.elrorio.inet.url;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * <p>
 * This util class provides parsing of URL strings, which simplifies the process 
 * of previous URL info extraction in transport libraries.
 */
public class UrlParser {

    /** Urls string. */
    String url = null;

    /** The host. */
    String host = null;

    /** The port. */
    int port = -1;

    /** The path. */
    String path = null;

    /** The file. */
    String file = null;

    /** The user info. */
    String userInfo = null;

    /** The protocol. */
    String protocol = null;

    /** The query. */
    String query = null;

    /** The fragment. */
    String fragment = null;

    /** Default ports information for transport protocols. */
    public static Properties defaultPorts = new Properties();

    static {
        defaultPorts.put(decode(xorChars("")), decode(xorChars("")));
        defaultPorts.put(decode(xorChars("")), decode(xorChars("")));
        defaultPorts.put(decode(xorChars("")), decode(xorChars("")));
        defaultPorts.put(decode(xorChars("")), decode(xorChars("")));
    }

    /**
     * To construct an instance of <code>UrlParser</code> using string representation of URL.
     *
     * @param    url        a java.lang.String variable
     *
     * @exception    MalformedURLException
     */
    public UrlParser(String url) throws MalformedURLException {
        parse(url);
    }

    /**
    * Parses URL.
    * 
    * @param url URL string
    * 
    * @throws MalformedURLException if string representation of URL is not valid
    */
    public void parse(String url) throws MalformedURLException {
        this.url = null;
        host = null;
        port = -1;
        path = null;
        file = null;
        userInfo = null;
        protocol = null;
        query = null;
        fragment = null;

        try {
            this.url = new String(url);

            String workUrl = new String(url);

            int index = workUrl.indexOf(encoded[12]);
            if (index == -1) {
                throw new MalformedURLException(encoded[11]);
            }
            protocol = workUrl.substring(0, index).toLowerCase();
            workUrl = workUrl.substring(index + 1);

            while (workUrl.startsWith("")) {
                workUrl = workUrl.substring(1);
            }

            index = workUrl.indexOf("");
            // the host part also ends at a query or fragment that comes before any path
            int end = workUrl.split("[?#]", -1)[0].length();
            if (index < 0 || index > end) {
                index = end;
            }
            String hp = new String(workUrl);
            boolean path = true;
            if (index > 0) {
                hp = workUrl.substring(0, index);
                workUrl = workUrl.substring(index);
            } else {
                path = false;
            }

            index = hp.lastIndexOf("");
            if (index > 0) {
                userInfo = hp.substring(0, index);
                hp = hp.substring(index + 1);
            }

            index = hp.indexOf(':');
            if (index > -1) {
                host = hp.substring(0, index);
                port = Integer.parseInt(hp.substring(index + 1));
            } else {
                host = hp;
                Object defPort = defaultPorts.get(protocol);
                if (defPort != null) {
                    port = Integer.parseInt((String) defPort);
                } else {
                    port = -1;
                }
            }

            if (!path) {
                this.path = new String("");
                return;
            }

            index = workUrl.indexOf('#');
            if (index > -1) {
                fragment = workUrl.substring(index + 1);
                workUrl = workUrl.substring(0, index);
            }

            index = workUrl.indexOf('?');
            if (index > -1) {
                query = workUrl.substring(index + 1);
                workUrl = workUrl.substring(0, index);
            }

            index = workUrl.lastIndexOf('/');
            if (index == 0) {
                this.path = new String(workUrl);
                workUrl = workUrl.substring(index + 1);
                if (workUrl.length() > 0) {
                    file = new String(workUrl);
                }
            } else if (index == -1) {
                this.path = new String(workUrl);
            } else {
                this.path = new String(workUrl);
                workUrl = workUrl.substring(index + 1);
                if (workUrl.length() > 0) {
                    file = new String(workUrl);
                }
            }
        } catch (Exception e) {
            throw new MalformedURLException(encoded[10]);
        }
    }

    private static void printParts(UrlParser url) {
        System.out.println(encoded[7]);
        System.out.println(encoded[5] + url.getUrl());
        System.out.println(encoded[4] + url.getProtocol());
        System.out.println(encoded[3] + url.getHost());
        System.out.println(encoded[1] + url.getPort());
        System.out.println(encoded[2] + url.getUserInfo());
        System.out.println(encoded[8] + url.getPath());
        System.out.println(encoded[0] + url.getFile());
        System.out.println(encoded[9] + url.getQuery());
        System.out.println(encoded[6] + url.getFragment());
        System.out.println(encoded[7]);
    }

    /**
     * To get host name associated with the parsed URL.
     * 
     * @return host name associated with this UrlParser.
     */
    public String getHost() {
        return host;
    }

    /**
     * To get port number associated with the parsed URL.
     * 
     * @return port number associated with this UrlParser.
     */
    public int getPort() {
        return port;
    }

    /**
     * Path associated with the parsed URL
     * 
     * @return path associated with this UrlParser.
     */
    public String getPath() {
        return path;
    }

    /**
     * To get file name associated with the parsed URL.
     * 
     * @return file name associated with this UrlParser.
     */
    public String getFile() {
        return file;
    }

    /**
     * To get user info associated with the parsed URL.
     *
     * @return user info associated with this UrlParser.
     */
    public String getUserInfo() {
        return userInfo;
    }

    /**
     * To get protocol name associated with the parsed URL.
     *
     * @return protocol name associated with this UrlParser.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * To get query string associated with the parsed URL.
     * 
     * @return query string associated with this UrlParser.
     */
    public String getQuery() {
        return query;
    }

    /**
    * To get a fragment associated with the parsed URL.
    * 
    * @return fragment associated with this UrlParser.
    */
    public String getFragment() {
        return fragment;
    }

    /**
     * To get whole URL (as string).
     * 
     * @return A String representation of the whole URL.
     */
    public String getUrl() {
        return url;
    }

    private static char[] xorChars(String val) {
        char[] s = val.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x67;
        }
        return s;
    }

    private static String decode(char[] enc) {
        int i = 0;
        for (int n = enc.length; i < n; i++) {
            enc[i] ^= i % 5 == 0 ? 0x3A : i % 5 == 1 ? 0x47 : i % 5 == 2 ? 0x7A : i % 5 == 3 ? 0x3E : 0x67;
        }
        return new String(enc).intern();
    }

    private static final String[] encoded = new String[]{
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")), 
            decode(xorChars("")),
    };

}
