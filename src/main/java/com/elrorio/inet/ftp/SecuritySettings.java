/*
 * Holds the key material and names used for TLS sessions, and turns the two stores into an
 * SSLContext when asked. Stores can be given directly or loaded from files, and each load uses the
 * store type current at that moment. The alias, private key, key name and username are only stored
 * and returned here.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.util.IoUtils;
import com.elrorio.util.net.ssl.DefaultTrustManager;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The key store (the client's certificate) and the trust store (the servers' certificates) of the
 * TLS sessions, and the TLS context made from them.
 */
class SecuritySettings {
    private KeyStore keyStore = null;
    private String keyStorePassword = null;
    private KeyStore trustStore = null;
    /**
     * Defaults to the JDK's default key store type.
     */
    private String storeType = KeyStore.getDefaultType();
    private String alias = null;
    private String privateKey = null;
    private String certificatePassword = null;
    private String keyName = null;
    /**
     * Kept only for its getter.
     */
    private String username = null;

    void setKeyStore(KeyStore keyStore, String password) {
        this.keyStore = keyStore;
        this.keyStorePassword = password;
    }

    void loadKeyStore(String file, String password) throws InetException {
        // The same password unlocks the file and becomes the key store password.
        this.setKeyStore(this.load(file, password), password);
    }

    /**
     * Sets the type of the stores loaded from files after this.
     */
    void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    void loadTrustStore(String file, String password) throws InetException {
        this.setTrustStore(this.load(file, password));
    }

    /**
     * Makes a TLS context with the keys of the key store (the certificate password unlocks them, else the
     * store's) and the trust store, or the JDK's trust store when none is set.
     */
    SSLContext createContext() throws InetException {
        try {
            KeyManager[] keyManagers = null;
            if (this.keyStore != null) {
                // The certificate password takes precedence when set. If both passwords are null,
                // the key manager factory gets a null password.
                String password = this.certificatePassword != null ? this.certificatePassword : this.keyStorePassword;
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(this.keyStore, password == null ? null : password.toCharArray());
                // With no key store, keyManagers stays null, and the context falls back to its
                // default key managers.
                keyManagers = factory.getKeyManagers();
            }
            // This DefaultTrustManager is used unless a trust store is set, in which case the
            // factory's managers replace it completely.
            TrustManager[] trustManagers = new TrustManager[] {new DefaultTrustManager()};
            if (this.trustStore != null) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(this.trustStore);
                trustManagers = factory.getTrustManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context pick its default source.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            // Any failure, from a wrong password to an unknown algorithm, is rethrown as an
            // InetException with the same message.
            throw new InetException(e.getMessage(), e);
        }
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    String getCertificateAlias() {
        return this.alias;
    }

    void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    String getPrivateKey() {
        return this.privateKey;
    }

    void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    String getKeyName() {
        return this.keyName;
    }

    String getKeyAlias() {
        // Returns the same field as getKeyName.
        return this.keyName;
    }

    void setUsername(String username) {
        this.username = username;
    }

    String getUsername() {
        return this.username;
    }

    private KeyStore load(String file, String password) throws InetException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The type is read at load time, so setStoreType must be called before loading for it
            // to apply.
            KeyStore store = KeyStore.getInstance(this.storeType);
            // A null password loads the store without checking its integrity.
            store.load(in, password == null ? null : password.toCharArray());
            return store;
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            // The file stream is closed whether the load succeeds or fails.
            IoUtils.closeQuietly(in);
        }
    }
}
