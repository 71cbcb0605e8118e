/*
 * An FTP session over the plain client that adds FTP-only options: extended passive commands, an
 * account for the login, and login through a proxy.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpClient;

/**
 * {@link RemoteClient} over plain FTP.
 */
public class FtpTransfer extends FtpSession {

    /** Asks for data connections with EPSV and EPRT. */
    public void setExtendedPassive(boolean extendedPassive) {
        ftp.setExtended(extendedPassive);
    }

    /** The account (ACCT) the login gives when the server asks for one. */
    public void setAccount(String account) {
        // The account goes to the client through setPath.
        ftp.setPath(account);
    }

    /** Logs in through the FTP proxy set with {@link #setFirewall(String, int)}. */
    public void setProxyLogin(boolean proxyLogin) {
        // Each call replaces the client's session factory, so the last choice wins.
        ftp.setSessionFactory(proxyLogin ? FtpClient.PROXY_FACTORY : FtpClient.DEFAULT_FACTORY);
    }
}
