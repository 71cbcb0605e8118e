/*
 * Runs the client inside the applet, built on the event thread. It registers the Bouncy Castle
 * security provider and copies the page parameters it knows into a SiteParameters. It then sets
 * the shared controller's feature switches and assembles the two file panes, the queue mode
 * buttons and the transfer panel. Last, it builds the site, opens the local folder and starts the
 * login. init blocks until that build is done, and destroy ends the session through the same
 * controller. Buttons that take this applet as their listener are run as Commands.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.transfer.TransferPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.security.Security;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The client as an applet: the same panes, menus and transfer panel as the standalone window, built in the page,
 * logging in to the site the page's parameters name:
 * host, port, user, password, protocol (ftp, ftps, sftp, s3), passive, askpassword (ask for the password at login),
 * localdir, remotedir, confirmdelete, encoding, timeout, filter,
 * showhidden, tempsuffix, transfertype, account, sitefile (the site manager's file).
 */
public class FtpApplet extends JApplet implements HostComponent, ActionListener, ItemListener {

    /** Width of the applet's site settings panel. */
    public static int defaultWidth = 640;

    /**
     * Only these names are read from the page. A parameter the page sets under any other name
     * never reaches the controller's getParameter while this applet's site parameters are in use.
     */
    private static final String[] PARAMETERS = {"host", "port", "user", "password", "protocol", "passive",
        "askpassword", "localdir", "remotedir", "mode", "confirmdelete", "encoding", "timeout", "filter",
        "filterinclusive", "showhidden", "tempsuffix", "transfertype", "account", "contextmenu", "lineending",
        "epsv", "autodetect", "proxy", "certificate", "sitefile"};

    /**
     * Set during initialize; it stays null if the build fails before that point.
     */
    private FtpAppletController controller;

    /** Builds the client on the event thread. */
    @Override
    public void init() {
        try {
            // invokeAndWait keeps init from returning until the whole interface exists. An
            // exception thrown by the build arrives wrapped; it is printed, and the applet may be
            // left partly built.
            SwingUtilities.invokeAndWait(new AppletInitRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the session when the page is left. */
    @Override
    public void destroy() {
        // The null check covers a build that failed before the controller was created.
        if (controller != null) {
            controller.resetSession();
        }
    }

    public FtpAppletController getController() {
        return controller;
    }

    /**
     * The event source must implement Command; its execute does the work, so this applet only
     * dispatches.
     */
    public void actionPerformed(ActionEvent e) {
        ((Command) e.getSource()).execute();
    }

    public void itemStateChanged(ItemEvent e) {
        ((Command) e.getSource()).execute();
    }

    static void initialize(FtpApplet applet) {
        // The provider is registered before anything that connects, so the secure protocols can
        // find its algorithms.
        Security.addProvider(new BouncyCastleProvider());
        FtpAppletController controller = new FtpAppletController();
        applet.controller = controller;
        // The controller's owner is the applet; dialogs and pane placement later derive their
        // parent window from it.
        controller.setOwner(applet);
        Hashtable parameters = new Hashtable();
        for (String name : PARAMETERS) {
            // Parameters the page omits are left out, which Hashtable needs because it rejects
            // null values. Later getParameter calls then return null, and the controller falls
            // back to its defaults, such as port 21 and protocol ftp.
            if (applet.getParameter(name) != null) {
                parameters.put(name, applet.getParameter(name));
            }
        }
        SiteParameters site = new SiteParameters(parameters);
        controller.setSiteParameters(site);
        controller.setUploadEnabled(true);
        controller.setDownloadEnabled(true);
        controller.setDeleteEnabled(true);
        controller.setRenameEnabled(true);
        controller.setMakeDirectoryEnabled(true);
        controller.setRetryCount(3);
        controller.setResumeEnabled(true);
        controller.setLocalBrowsingEnabled(true);
        controller.setOverwritePrompt(true);
        controller.setSortingEnabled(true);
        controller.setFilteringEnabled(true);
        controller.setRefreshEnabled(true);
        controller.setDragAndDropEnabled(true);
        controller.setQueueEnabled(true);
        controller.setStatusBarEnabled(true);
        // Confirmation stays on unless the page gives exactly "false". "FALSE", "no" or no value
        // at all all keep it on.
        controller.setConfirmDelete(!"false".equals(site.getParameter("confirmdelete")));
        controller.setMultipleSelection(true);
        controller.setDisplayFormat("yyyy-MM-dd HH:mm");
        controller.setTransferLogEnabled(true);
        // 131072 bytes (128 KiB) for the upload, download and general buffers.
        controller.setUploadBufferSize(131072);
        controller.setDownloadBufferSize(131072);
        controller.setBufferSize(131072);
        controller.setKeepAlive(true);
        // The applet's own background is remembered here; pane() later uses it as the path fields'
        // background.
        controller.setPanelBackground(applet.getContentPane().getBackground());
        PropertyFile resources = new PropertyFile(null, controller, false);
        // The texts are set before any widget is made. getText returns the bare key while no
        // resources are set, so widgets built earlier would show keys as labels.
        controller.setResources(resources);

        applet.setJMenuBar(new FtpMenuBar(controller, resources));
        FileBrowserPanel localPane = new FileBrowserPanel(controller, resources);
        FileListPanel remotePane = new FileListPanel(controller, resources);
        ContextMenu localMenu = new ContextMenu(true, controller);
        controller.setLocalContextMenu(localMenu);
        ContextMenu remoteMenu = new ContextMenu(false, controller);
        controller.setRemoteContextMenu(remoteMenu);
        // pane() asks isContextMenuShown, which reads the site parameters set above; that is why
        // the site must be set before the panes are laid out.
        JPanel localPanel = pane(controller.getText("Local"), new PathTextField(controller, applet, 19, false), localPane,
                localMenu, controller);
        JPanel remotePanel = pane(controller.getText("Remote"), new PathTextField(controller, applet, 19, true), remotePane,
                remoteMenu, controller);
        JSplitPane panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localPanel, remotePanel);
        // A weight of 0.5 shares extra width equally between the local and remote panes.
        panes.setResizeWeight(0.5D);

        JPanel toolbar = new JPanel(new GridLayout(1, 2));
        toolbar.add(new UploadButton(applet, controller, controller.getText("Upload")));
        toolbar.add(new DownloadButton(applet, controller, controller.getText("Download")));
        JPanel modePanel = new JPanel(new FlowLayout());
        ButtonGroup modeGroup = new ButtonGroup();
        // Manual start and automatic start form one radio group. Manual start is selected below,
        // matching the controller's starting state, in which queued jobs wait for the start
        // button.
        ManualStartButton manualStartButton = new ManualStartButton(applet, controller, modeGroup);
        OptionRadioButton autoStartButton = new OptionRadioButton(applet, controller, modeGroup);
        modeGroup.add(manualStartButton);
        modeGroup.add(autoStartButton);
        modePanel.add(autoStartButton);
        modePanel.add(manualStartButton);
        modeGroup.setSelected(manualStartButton.getModel(), true);
        controller.setModePanel(modePanel);
        TransferPanel transferPanel = new TransferPanel(controller);
        controller.setTransferPanel(transferPanel);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(modePanel, BorderLayout.NORTH);
        bottom.add(transferPanel, BorderLayout.CENTER);
        bottom.add(toolbar, BorderLayout.SOUTH);
        JSplitPane content = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panes, bottom);
        // The file panes get 60% of extra height and the transfer area below them 40%.
        content.setResizeWeight(0.6D);
        content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        applet.getContentPane().add(content, BorderLayout.CENTER);

        try {
            // Builds the site from the parameters without connecting. A failure, such as a port
            // that is not a number, is printed and startup goes on.
            controller.loadDefaultConfiguration(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String localDirectory = site.getParameter("localdir");
        // Falls back to the user's home folder when localdir is absent. openLocalDirectory ignores
        // a path that is not a directory, so a wrong localdir leaves the pane where it was.
        controller.openLocalDirectory(new File(localDirectory != null ? localDirectory : System.getProperty("user.home")));
        // The login runs on its own thread, so init does not wait for the network.
        controller.startSession();
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(null));
    }

    /** A file pane under its label and path field, with its command bar below. */
    private static JPanel pane(String label, PathTextField path, FileBrowserPanel files, ContextMenu menu,
            FtpAppletController controller) {
        // The label sits on the left and the path field takes the rest of the row; the file list
        // fills the middle of the panel.
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel(label), BorderLayout.WEST);
        top.add(new PathField(path, controller.getPanelBackground(), controller), BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(files, BorderLayout.CENTER);
        // The command bar is added only while the contextmenu parameter is not set to something
        // other than "true".
        if (controller.isContextMenuShown()) {
            panel.add(menu, BorderLayout.SOUTH);
        }
        return panel;
    }
}
