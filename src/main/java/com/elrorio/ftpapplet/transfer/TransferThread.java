package com.elrorio.ftpapplet.transfer;

import com.elrorio.util.StringUtil;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.filetransfer.TransferSession;
import com.elrorio.filetransfer.RemoteClient;
import com.elrorio.ftpapplet.TransferTarget;
import com.elrorio.ftpapplet.client.ClientFactory;
import com.elrorio.ftpapplet.job.ConnectionOptions;
import com.elrorio.ftpapplet.job.TransferMode;
import com.elrorio.ftpapplet.job.TransferJob;
import com.elrorio.ftpapplet.job.ProgressMessage;
import com.elrorio.ftpapplet.job.StatusMessage;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.ftpapplet.TransferGuard;
import com.elrorio.ftpapplet.DownloadTarget;
import com.elrorio.ftpapplet.FtpAppletController;

import java.io.File;

public class TransferThread extends Thread implements FileTransferListener
{
    private RemoteClient client = null;
    private FtpAppletController controller = null;
    private boolean running = false;
    private File localFile = null;
    private long fileSize = 0;
    private boolean completed = false;
    private TransferJob job = null;
    private TransferMode mode;
    private long totalBytes;
    private Exception failure = null;

    public TransferThread(TransferJob aJob)
    {
        job = aJob;
        mode = job.getMode();

        if (mode == TransferMode.DOWNLOAD)
        {
            TransferGuard.addDownloads(1);
        }
        else if (mode == TransferMode.UPLOAD)
        {
            TransferGuard.addUploads(1);
        }

        job.setQueued(false);

        controller = job.getController();

        SettingsStore ss = controller.getSettings();

        boolean proxyEnabled = controller.isAutoDetect();
        if (!proxyEnabled)
        {
            ClientFactory.autoDetect = controller.isAutoDetect();
        }

        proxyEnabled = controller.isProxyEnabled();
        if (proxyEnabled)
        {
            ClientFactory.proxyEnabled = true;
        }

        try
        {
            client = ClientFactory.createClient(ss);
            client.setAdvancedOptions(ss.isAdvancedOptions());

            if (ss.isAdvancedOptions())
            {
                ConnectionOptions opts = job.getConnectionOptions();
                opts.prepare();
                client.setConnectionOptions(opts);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        client.addListener(this);

        client.setHostname(ss.getHost());

        client.setUsername(ss.getUser());

        client.setPassword(ss.getPassword());

        client.setPort(ss.getPort());

        client.setPassive(ss.isPassive());

        String lineEnding = controller.getLineEnding();

        if (ss.getProtocol().startsWith(strings[8]))
        {
            // an empty setting keeps the client's default line ending
            if (!lineEnding.equals(""))
            {
                if (lineEnding.equalsIgnoreCase(strings[13]))
                {
                    ((SftpTransfer)client).setLineEnding("\n");
                }
                else if (lineEnding.equalsIgnoreCase(strings[6]))
                {
                    ((SftpTransfer)client).setLineEnding(strings[7]);
                }
                else if (lineEnding.equalsIgnoreCase(strings[10]))
                {
                    ((SftpTransfer)client).setLineEnding("\r");
                }
            }
        }

        int timeout = controller.getTimeout();
        if (timeout != 0)
        {
            client.setTimeout(controller.getTimeout());
        }

        if (ss.isProxyEnabled())
        {
            client.setFirewall(ss.getProxyHost(), ss.getProxyPort());
            client.setFirewallLogin(ss.getProxyUser(), ss.getProxyPassword());
            client.setFirewallType(ss.getProxyType());
        }

        String t = ss.getProtocol();
        boolean isFtps = (t == null) ? false : t.toLowerCase().startsWith(strings[9]);

        if (controller.isExtendedPassive() && isFtps)
        {
            if (client instanceof FtpTransfer)
            {
                ((FtpTransfer)client).setExtendedPassive(true);
            }
            else if (client instanceof FtpsTransfer)
            {
                ((FtpsTransfer)client).setExtendedPassiveMode(true);
            }
        }
        if (controller.getEncoding() != null)
        {
            client.setEncoding(controller.getEncoding());
        }

        if (client instanceof TransferSession)
        {
            client.setKeyFile(controller.getSessionDefaults().getKeyFile());
            client.setKeyPassword(controller.getSessionDefaults().getKeyPassword());
        }

        try
        {
            client.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            failure = e;
            return;
        }

        try
        {
            client.setAutoReconnect(false);
            if (job.getRemoteDirectory() != null) client.changeDirectory(job.getRemoteDirectory());

            t = controller.getParameter(strings[14]);

            if (t != null)
            {
                if (t.trim().equals(strings[11]))
                {
                    client.setAscii();
                }
                else if (t.trim().equals(strings[12]))
                {
                    client.setBinary();
                }
            }

            running = true;

            if (running)
            {
                t = controller.getAccount();

                boolean isExplicit = false;

                if (t != null)
                {
                    if (t.length() > 0)
                    {
                        if (controller.getSite().getConnectionType().equalsIgnoreCase(strings[5]))
                        {
                            ((FtpsTransfer)client).setAccountInfo(t);
                        }
                        else if (controller.getSite().getConnectionType().equalsIgnoreCase(strings[9]))
                        {
                            ((FtpTransfer)client).setAccount(t);
                        }

                        isExplicit = controller.getSite().getConnectionType().equalsIgnoreCase(strings[5]);
                    }
                    else
                    {
                        isExplicit = controller.getSite().getConnectionType().equalsIgnoreCase(strings[5]);
                    }
                }
                else
                {
                    isExplicit = controller.getSite().getConnectionType().equalsIgnoreCase(strings[5]);
                }

                if (isExplicit)
                {
                    if (controller.getSite().isCertificateEnabled())
                    {
                        ((FtpsTransfer)client).setCertificate(controller.getSite().getCertificate());
                        ((FtpsTransfer)client).renegotiate();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            failure = e;
        }
    }

    public synchronized void abort()
    {
        try
        {
            controller.getTransferPanel().showStatus(new StatusMessage(job.getId(), localFile.getAbsolutePath()), controller.getText(strings[4]));

            client.abortTransfer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            running = false;
        }
    }

    public boolean isCompleted()
    {
        return completed;
    }

    @Override
    public void run()
    {
        try
        {
            if (mode == TransferMode.DOWNLOAD)
            {
                downloadFile();
                TransferGuard.downloadFinished(controller);
            }
            else
            {
                uploadFile();
                TransferGuard.uploadFinished(controller);
            }

            completed = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            controller.getTransferPanel().log(e.getMessage());
        }
        finally
        {
            if (client.getDebugStream() != null)
            {
                client.getDebugStream().close();
            }
        }
    }

    private void applyOptions(String aOptions)
        throws TransferException
    {
        if (!(this.client instanceof TransferSession))
        {
            this.client.setTransferType(aOptions);
            return;
        }

        TransferSession client = (TransferSession)this.client;

        // copy the session defaults configured on the controller
        TransferSession defaults = this.controller.getSessionDefaults();

        client.setCipher(defaults.getCipher());
        client.setCompression(defaults.getCompression());
        client.setKeyExchange(defaults.getKeyExchange());
    }

    private void downloadFile()
        throws Exception
    {
        DownloadTarget source = job.getUploadSource();
        
        localFile = new File(source.getLocalPath());
        fileSize = localFile.length();

        controller.getTransferPanel().log(strings[15] + localFile.getAbsolutePath() + strings[1] + fileSize + strings[0]);

        boolean isTransferErrors = false;

        try
        {
            if (failure != null)
            {
                throw failure;
            }

            client.setLocalDir(localFile.getParentFile());

            applyOptions(source.getOptions());

            totalBytes = client.getFileSize(localFile.getName());

            job.getProgress().reset();
            job.getProgress().setTotal(fileSize);

            client.getFile(localFile.getName(), fileSize);
        }
        catch (Exception e)
        {
            isTransferErrors = true;
            e.printStackTrace();
        }
        finally
        {
            if (client.isAborted())
            {
                StatusMessage sm = new StatusMessage(job.getId(), localFile.getAbsolutePath());
                controller.getTransferPanel().showStatus(sm, controller.getText(strings[3]));
            }

            controller.refreshLocalView();

            if (client.isConnected())
            {
                client.disconnect();
            }

            if (!client.isAborted())
            {
                StatusMessage sm = new StatusMessage(job.getId(), localFile.getAbsolutePath());
                if (isTransferErrors)
                {
                    controller.getTransferPanel().markFinished(sm, isTransferErrors);
                }
                else
                {
                    controller.getTransferPanel().markCompleted(sm);
                }
            }
        }
    }

    private void uploadFile()
        throws Exception
    {
        TransferTarget target = job.getTransferTarget();

        localFile = target.getLocalFile();
        totalBytes = localFile.length();

        String remoteFileName = localFile.getName();

        boolean isTransferErrors = false;

        try
        {
            if (failure != null)
            {
                throw failure;
            }

            if (controller.isTemporaryNameEnabled())
            {
                if (controller.getTemporarySuffix() != null)
                {
                    if (controller.getTemporarySuffix().length() > 0)
                    {
                        String tmpS = controller.getTemporarySuffix();
                        if (tmpS.startsWith(""))
                        {
                            remoteFileName = localFile.getName() + tmpS;
                        }
                        else
                        {
                            remoteFileName = localFile.getName() + "" + tmpS;
                        }
                    }
                }
            }

            client.setLocalDir(localFile.getParentFile());

            applyOptions(target.getTransferOptions());

            fileSize = job.getProgress().getTotal();

            controller.getTransferPanel().log(strings[2] + localFile.getAbsolutePath() + strings[1] + fileSize + strings[0]);

            job.getProgress().reset();
            job.getProgress().setTotal(fileSize);
            
            client.putFile(localFile, remoteFileName, fileSize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isTransferErrors = true;
            controller.getTransferPanel().log(e.getMessage());
        }
        finally
        {
            if (!isTransferErrors)
            {
                try
                {
                    // give the file its final name once the temporary-named transfer is done
                    if (!client.isAborted() && StringUtil.isNotEmpty(controller.getTemporarySuffix()))
                    {
                        if (!client.isConnected())
                        {
                            client.connect();
                            applyOptions(target.getTransferOptions());
                        }
                        client.renameFile(remoteFileName, localFile.getName());
                    }
                }
                catch (TransferException e)
                {
                    e.printStackTrace();
                    controller.getTransferPanel().log(e.getMessage());
                }
                finally
                {
                    if (client.isConnected() && controller.isAutoRefresh())
                    {
                        controller.refreshRemoteView();
                    }
                }
            }

            if (client.isConnected())
            {
                client.disconnect();
            }

            if (client.isAborted())
            {
                StatusMessage sm = new StatusMessage(job.getId(), localFile.getAbsolutePath());
                controller.getTransferPanel().showStatus(sm, controller.getText(strings[3]));
            }

            if (!client.isAborted())
            {
                StatusMessage sm = new StatusMessage(job.getId(), localFile.getAbsolutePath());
                if (isTransferErrors)
                {
                    controller.getTransferPanel().markFinished(sm, isTransferErrors);
                }
                else
                {
                    controller.getTransferPanel().markCompleted(sm);
                }
            }
        }
    }

    public void progress(FileTransferProgressEvent fileTransferEvent)
    {
        if (localFile.isFile())
        {
            StatusMessage sm = new StatusMessage(job.getId(), localFile.getAbsolutePath());
            ProgressMessage m = new ProgressMessage(totalBytes, fileTransferEvent.getBytes(), localFile.getAbsolutePath(), sm);
            controller.getTransferPanel().updateProgress(m);
        }
    }

    public void connected(FileTransferConnectedEvent fileTransferEvent)
    {
    }

    public void disconnected(FileTransferDisconnectedEvent fileTransferEvent)
    {
    }

    public void upload(FileTransferUploadEvent fileTransferEvent)
    {
    }

    public void download(FileTransferDownloadEvent fileTransferEvent)
    {
    }

    public void commandSent(FileTransferCommandEvent fileTransferEvent)
    {
    }

    public void responseReceived(FileTransferResponseEvent fileTransferEvent)
    {
    }

    public void deleteDir(FileTransferDeleteDirEvent fileTransferEvent)
    {
    }

    public void deleteFile(FileTransferDeleteFileEvent fileTransferEvent)
    {
    }

    public void renameFile(FileTransferRenameFileEvent fileTransferEvent)
    {
    }

    public void createDir(FileTransferCreateDirEvent fileTransferEvent)
    {
    }

    public void changeDir(FileTransferChangeDirEvent fileTransferEvent)
    {
    }

    public static int branchState;

    private static final String[] strings;

    // decodes the obfuscated string table
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[16];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char)(chars[i] ^ "N<\u0003\u001d\u0004".charAt(i % 5));
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
