/*
 * Reads start-up settings from a name-to-string table and turns them into typed values. Missing
 * strings stay null, and a few fall back to defaults: protocol ftp, port 21, proxy port 0, and
 * empty user and account. Flags are true only for the exact text "true". The certificate is loaded
 * from the key store file that its parameter names.
 */
package com.elrorio.ftpapplet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Hashtable;

/**
 * The site parameters the program was started with (the applet's page parameters, or a configuration file):
 * the site to log in to, the remote start folder and the queue mode.
 */
public class SiteParameters {

    private Hashtable parameters;
    private Object callback;

    public SiteParameters(Hashtable parameters) {
        this.parameters = parameters;
    }

    /** A parameter, or {@code null}. */
    public String getParameter(String name) {
        // Values are expected to be Strings; a missing name gives null.
        return (String) parameters.get(name);
    }

    /** The queue mode; {@code null}: jobs wait for the start button. */
    public String getMode() {
        return getParameter("mode");
    }

    /** The remote folder to change to after the login. */
    public String getStartPath() {
        return getParameter("remotedir");
    }

    /** The kind of connection: the protocol, "ftp" when none is given. */
    public String getConnectionType() {
        String protocol = getParameter("protocol");
        // A missing protocol reads as ftp.
        return protocol == null ? "ftp" : protocol;
    }

    public boolean isCertificateEnabled() {
        // Any value turns this on, even an empty one.
        return getParameter("certificate") != null;
    }

    /** The client certificate for FTPS: the key store file the parameter names, read with its password. */
    public KeyStore getCertificate() throws Exception {
        // Uses the platform's default key store type. Call this only when isCertificateEnabled is
        // true, since the file name comes from that same parameter.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        String password = getParameter("certificatepassword");
        InputStream in = new FileInputStream(getParameter("certificate"));
        try {
            // A missing password loads with null, which leaves the store's integrity unchecked.
            keyStore.load(in, password == null ? null : password.toCharArray());
        } finally {
            // Closed in finally, so a failed load does not leave the file open.
            in.close();
        }
        return keyStore;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    // the site's defaults for the site panel

    public String getHost() {
        return getParameter("host");
    }

    public int getPort() {
        // 21 when no port is given.
        return number("port", 21);
    }

    /** The user; empty when none is given. */
    public String getUser() {
        return text("user");
    }

    /** The account; empty when none is given. */
    public String getAccount() {
        return text("account");
    }

    public String getPassword() {
        return getParameter("password");
    }

    public String getKeyFile() {
        return getParameter("keyfile");
    }

    public String getProxyAddress() {
        return getParameter("proxyaddress");
    }

    public boolean isEncrypt() {
        // Case matters: "TRUE" or "yes" read as false.
        return "true".equals(getParameter("encrypt"));
    }

    public boolean isProxyEnabled() {
        return "true".equals(getParameter("proxy"));
    }

    public String getProxyType() {
        return getParameter("proxytype");
    }

    public String getProxyHost() {
        return getParameter("proxyhost");
    }

    public int getProxyPort() {
        // 0 when no proxy port is given.
        return number("proxyport", 0);
    }

    public String getProxyUser() {
        return getParameter("proxyuser");
    }

    public String getProxyPassword() {
        return getParameter("proxypassword");
    }

    public String getProxyAuth() {
        return getParameter("proxyauth");
    }

    public String getAnonymousUser() {
        return getParameter("anonymoususer");
    }

    public String getAnonymousPassword() {
        return getParameter("anonymouspassword");
    }

    public boolean isAnonymousEnabled() {
        return "true".equals(getParameter("anonymous"));
    }

    private String text(String name) {
        String value = getParameter(name);
        // Empty text rather than null, so callers can use the result without a null check.
        return value == null ? "" : value;
    }

    private int number(String name, int otherwise) {
        String value = getParameter(name);
        // A non-numeric value such as "21a" makes Integer.parseInt throw NumberFormatException.
        return value == null ? otherwise : Integer.parseInt(value);
    }
}
