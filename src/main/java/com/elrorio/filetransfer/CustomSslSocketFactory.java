/*
 * Provides SSL sockets to Apache Commons HttpClient from an SSLContext built from this instance's
 * key and trust managers. Callers may load client keys with initKeyManagers and trusted
 * certificates with initTrustManagers; otherwise no key managers are set and trust uses
 * DefaultTrustManager. Each createSocket call builds a fresh SSLContext from the current arrays,
 * so a later init call affects only sockets created after it. enableProtocol registers this
 * factory in HttpClient's global Protocol registry on port 443 and remembers the earlier entry so
 * disableProtocol can put it back.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Exceptions;
import com.elrorio.util.net.ssl.DefaultTrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class CustomSslSocketFactory implements SecureProtocolSocketFactory {

    /**
     * Stays null until initKeyManagers gets a non-null key store, and is passed to SSLContext.init
     * as it stands.
     */
    private KeyManager[ ] keyManagers;        
    /**
     * Trust used when no key store was given; initTrustManagers(null) resets to this same kind of
     * array.
     */
    private TrustManager[ ] trustManagers = new TrustManager[]{new DefaultTrustManager( )};
    /**
     * Registration that enableProtocol replaced; while it is null, disableProtocol leaves the
     * registry alone.
     */
    private Protocol previousProtocol;    
    /**
     * Index 0 is the scheme name matched and registered in the Protocol registry; index 1 is the
     * name passed to SSLContext.getInstance. Both are decoded once, at class load.
     */
    private static final String[] STRINGS = {decode(""), decode("")};
    
    public CustomSslSocketFactory( ) {        
    }
    
     /**
     * @see SecureProtocolSocketFactory#createSocket(java.net.Socket,java.lang.String,int,boolean)
     */
    public Socket createSocket(
        Socket socket, 
        String host, int port, 
        boolean autoClose) throws IOException{
        
        // Layers SSL over an already connected socket; autoClose decides whether closing the SSL
        // socket also closes the one underneath.
        return createSslSocketFactory( ).createSocket(socket, host, port, autoClose);
    }

    /**
     * @see ProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int)
     */
    public Socket createSocket(
        String host, int port, 
        InetAddress localAddress, int 
        localPort) throws IOException {
        
        return createSslSocketFactory( ).createSocket(host, port, localAddress, localPort);            
    }

    /**
     * @see ProtocolSocketFactory#createSocket(java.lang.String,int)
     */
    public Socket createSocket(String host, int port) throws IOException {
        return createSslSocketFactory( ).createSocket(host, port); 
    }            
        
    
    /**
     * The password unlocks the key entries in the store; a null store clears the managers instead
     * of failing.
     */
    public void initKeyManagers(KeyStore keyStore, char[ ] password) throws Exception {            
        if (keyStore!=null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm( ));
            kmf.init(keyStore, password);
            this.keyManagers = kmf.getKeyManagers( );
        } else {
            keyManagers = null;
        }
    }
    
    public void initTrustManagers(KeyStore keyStore) throws Exception {            
        if (keyStore!=null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm( ));
            tmf.init(keyStore);
            this.trustManagers = tmf.getTrustManagers( );	
        } else {
            trustManagers = new TrustManager[]{new DefaultTrustManager( )};
        }
    }
    
    /**
     * Matches by prefix, so any name beginning with the stored scheme counts. Each call overwrites
     * previousProtocol with whatever is registered at that moment, so a second enable before a
     * disable records this factory's own registration.
     */
    public void enableProtocol(String protocol) {
        if (protocol.startsWith(STRINGS[0])) {
            registerProtocol( );
        }
    }
    
    public void disableProtocol(String protocol) {
        if (protocol.startsWith(STRINGS[0]) && previousProtocol!=null) {
            restoreProtocol( );
        }
    }
    
    private void registerProtocol( ) {
        previousProtocol = Protocol.getProtocol(STRINGS[0]); 
        // Port 443 becomes the default port of the registered scheme.
        Protocol.registerProtocol(STRINGS[0],new Protocol(STRINGS[0],this,443));
    }
    
    private void restoreProtocol( ){
        Protocol.registerProtocol(STRINGS[0],previousProtocol);
    }
        
    /**
     * Builds a new context on every call from the manager arrays as they are now; the null third
     * argument makes SSLContext use its default random source.
     */
    private SSLSocketFactory createSslSocketFactory( ) throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance(STRINGS[1]);
            sslContext.init(keyManagers,trustManagers,null);
            return sslContext.getSocketFactory( );
        } catch(Exception e) {
            // Any failure, checked or not, leaves this method through Exceptions.wrap.
            throw Exceptions.wrap(e);
        }            
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // Each char is XORed with the key chosen by its index mod 5; for example, index 7 gives 7
        // % 5 = 2, so that char uses 114. Running the routine twice returns the input, and intern
        // returns the pooled instance of the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
