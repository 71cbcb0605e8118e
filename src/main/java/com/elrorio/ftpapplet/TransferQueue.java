package com.elrorio.ftpapplet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Hashtable;

/**
 * The site parameters the program was started with (the applet's page parameters, or a configuration file):
 * the site to log in to, the remote start folder and the queue mode.
 */
public class TransferQueue {

    private Hashtable parameters;
    private Object callback;

    public TransferQueue(Hashtable parameters) {
        this.parameters = parameters;
    }

    /** A parameter, or {@code null}. */
    public String getParameter(String name) {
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
        return protocol == null ? "ftp" : protocol;
    }

    public boolean isCertificateEnabled() {
        return getParameter("certificate") != null;
    }

    /** The client certificate for FTPS: the key store file the parameter names, read with its password. */
    public KeyStore getCertificate() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        String password = getParameter("certificatepassword");
        InputStream in = new FileInputStream(getParameter("certificate"));
        try {
            keyStore.load(in, password == null ? null : password.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }
}
