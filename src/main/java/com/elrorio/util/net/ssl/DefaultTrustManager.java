/*
 * An X509TrustManager that passes every check to the platform's default trust manager. That
 * manager is looked up once, in the constructor, from the default TrustManagerFactory algorithm.
 * Any failure there becomes an IllegalStateException, so an instance that exists always has a
 * delegate.
 */
package com.elrorio.util.net.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the JDK's default trust store trusts.
 */
public class DefaultTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public DefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JDK default trust store: the one named by
            // the javax.net.ssl.trustStore property, or else the bundled cacerts.
            factory.init((KeyStore) null);
            delegate = firstX509(factory.getTrustManagers());
        } catch (Exception e) {
            throw new IllegalStateException("no default trust manager", e);
        }
    }

    private static X509TrustManager firstX509(TrustManager[] managers) {
        // The factory may return trust managers of several kinds; the first X509 one is used, and
        // finding none is an error.
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no X509 trust manager");
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
