/*
 * An FTP session whose client uses the SSL session factory from construction on. It adds the AUTH
 * mechanism, extended passive mode, an account and a client certificate. renegotiate reconnects so
 * that a newly set certificate is used.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.cookie.InetException;
import com.elrorio.inet.ftp.FtpClient;

import java.security.KeyStore;

/**
 * {@link RemoteClient} over FTP in TLS: explicit (AUTH), or implicit on port 990.
 */
public class FtpsTransfer extends FtpSession {

    public FtpsTransfer() {
        // The factory is set before any option or connect, so every connection of this session
        // uses TLS.
        ftp.setSessionFactory(FtpClient.SSL_FACTORY);
    }

    /** The security mechanism AUTH asks for ("TLS" or "SSL"). */
    public void setProtocol(String protocol) {
        ftp.setProtocol(protocol);
    }

    /** Asks for data connections with EPSV and EPRT. */
    public void setExtendedPassiveMode(boolean extendedPassive) {
        ftp.setExtended(extendedPassive);
    }

    /** The account (ACCT) the login gives when the server asks for one. */
    public void setAccountInfo(String account) {
        ftp.setPath(account);
    }

    /** The client certificate (with its private key, under the key password) shown to the server. */
    public void setCertificate(KeyStore certificate) throws TransferException {
        try {
            // The key password is read at call time, so setKeyPassword must come before this call.
            ftp.setKeyStore(certificate, getKeyPassword());
        } catch (InetException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Connects again, so that a new certificate takes effect. */
    public void renegotiate() throws TransferException {
        // The connection is closed and reopened, and connect copies the session's settings into
        // the client again.
        disconnect();
        connect();
    }
}
