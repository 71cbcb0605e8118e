/*
 * Builds a client object for a site according to its protocol name and applies the two static
 * switches to the FTP kinds. It then sets the site's host, login, port and passive mode, and its
 * proxy when enabled, on whichever client was made.
 */
package com.elrorio.ftpapplet.client;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.RemoteClient;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.filetransfer.TransferSession;
import com.elrorio.ftpapplet.gui.SettingsStore;

/**
 * Makes the {@link RemoteClient} for a site, by the site's protocol.
 */
public class ClientFactory {
   /** Whether FTP data connections find their own way; off, they use the set port range. */
   public static boolean autoDetect = true;

   /** Whether FTP logins go through an FTP proxy. */
   public static boolean proxyEnabled;

   public static RemoteClient createClient(SettingsStore site) throws Exception {
      String protocol = site.getProtocol();
      RemoteClient client;
      // Matching ignores case; a null or unknown protocol ends in the TransferException below.
      if ("ftp".equalsIgnoreCase(protocol)) {
         FtpTransfer ftp = new FtpTransfer();
         // The static switches are read on each call, so changing them affects only clients made
         // afterwards; proxyEnabled reaches only plain FTP.
         ftp.setAutoDetect(autoDetect);
         ftp.setProxyLogin(proxyEnabled);
         client = ftp;
      } else if ("ftps".equalsIgnoreCase(protocol)) {
         FtpsTransfer ftps = new FtpsTransfer();
         ftps.setAutoDetect(autoDetect);
         // TLS wins when both flags are set; with neither set, no protocol is set.
         if (site.isTls()) {
            ftps.setProtocol("TLS");
         } else if (site.isSsl()) {
            ftps.setProtocol("SSL");
         }
         client = ftps;
      } else if ("sftp".equalsIgnoreCase(protocol)) {
         client = new SftpTransfer();
      } else if ("s3".equalsIgnoreCase(protocol)) {
         // Host and user go into the constructor and are set again below.
         client = new TransferSession(site.getHost(), site.getUser());
      } else {
         throw new TransferException("No client for the protocol " + protocol);
      }
      client.setHostname(site.getHost());
      client.setUsername(site.getUser());
      client.setPassword(site.getPassword());
      client.setPort(site.getPort());
      client.setPassive(site.isPassive());
      // Without the proxy flag, no firewall setting is made at all.
      if (site.isProxyEnabled()) {
         client.setFirewall(site.getProxyHost(), site.getProxyPort());
         client.setFirewallLogin(site.getProxyUser(), site.getProxyPassword());
         client.setFirewallType(site.getProxyType());
      }
      return client;
   }
}
