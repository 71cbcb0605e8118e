/*
 * Holds the client's shared state and the commands every widget calls. That state is the feature
 * switches set at startup, texts and colours, and the site parameters with their parsed defaults.
 * It also covers the session's RemoteClient and its event receivers, the two panes with their path
 * fields, and the transfer queue. Widgets register here once and call back later. The parameter
 * getters read siteSettings on every call, so replacing it changes every later answer. Logins,
 * listings, deletes and transfers run on their own threads, and widget changes made from those
 * threads are posted with SwingUtilities.invokeLater.
 */
package com.elrorio.ftpapplet;

import com.elrorio.c.d.a.SessionEvent;
import com.elrorio.c.d.a.SessionEventListener;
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
import com.elrorio.filetransfer.RemoteClient;
import com.elrorio.filetransfer.TransferSession;
import com.elrorio.ftpapplet.client.ClientFactory;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.ftpapplet.gui.SiteManagerDialog;
import com.elrorio.ftpapplet.job.StatusMessage;
import com.elrorio.ftpapplet.job.TransferJob;
import com.elrorio.ftpapplet.transfer.TransferPanel;
import com.elrorio.ftpapplet.transfer.TransferThread;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The heart of the client: its settings and colours, its texts, the site it logs in to, the session's client,
 * the two file panes and the transfer queue. The frame (or the applet) builds the window; the panes, buttons and
 * menus register here and call back for every command.
 */
public class FtpAppletController {

    public static boolean debugEnabled;
    public static String defaultEncoding = "UTF-8";
    /**
     * Static, so it is shared by every controller. It is null until registerFrame is called, and
     * the control toggles below check for that.
     */
    private static FtpAppletFrame frame;

    /**
     * The applet or frame that holds the client; dialog parents and placement derive from it.
     */
    private Container owner;
    private PropertyFile resources;
    /**
     * The site to log in to. It is built from the parameters by loadDefaultConfiguration or
     * replaced by setSettings, and it is null before either runs.
     */
    private SettingsStore settings;
    /**
     * The start parameters. While null, every getParameter returns null and each getter gives its
     * default.
     */
    private SiteParameters siteSettings;

    private boolean uploadEnabled;
    private boolean downloadEnabled;
    private boolean deleteEnabled;
    private boolean renameEnabled;
    private boolean makeDirectoryEnabled;
    /**
     * Read by waitForConnection; any value below 1 still allows one attempt.
     */
    private int retryCount;
    private boolean resumeEnabled;
    private boolean localBrowsingEnabled;
    private boolean verboseLogging;
    private boolean overwritePrompt;
    private boolean sortingEnabled;
    private boolean filteringEnabled;
    private boolean refreshEnabled;
    private boolean dragAndDropEnabled;
    private boolean queueEnabled;
    private boolean statusBarEnabled;
    private boolean confirmDelete;
    private boolean multipleSelection;
    private String displayFormat;
    private boolean transferLogEnabled;
    private int uploadBufferSize;
    private int downloadBufferSize;
    private int bufferSize;
    private boolean keepAlive;
    /**
     * Background of the path fields, as pane() passes it to PathField.
     */
    private Color panelBackground;

    private ContextMenu localContextMenu;
    private ContextMenu remoteContextMenu;
    private JPanel modePanel;
    private TransferPanel transferPanel;
    /**
     * Buttons that act on the session; registerActionButton adds them and setButtonsEnabled
     * toggles them all together.
     */
    private Vector<ToolButton> actionButtons = new Vector<ToolButton>();
    private OptionRadioButton radioButton;
    private ButtonGroup buttonGroup;
    private PathTextField localPathField;
    private PathTextField remotePathField;
    private FileBrowserPanel localPane;
    private FileListPanel remotePane;

    /**
     * The connected client of the session. It is set only after connect succeeds and cleared by
     * resetSession.
     */
    private RemoteClient transfer;
    /**
     * Built as user@host:port; for example user "u", host "h" and port 21 give "u@h:21". It is
     * used in log lines and to unregister the connection.
     */
    private String connectionId;
    /**
     * Changed only through setConnected and resetSession; registerActionButton reads it for a new
     * button's starting state.
     */
    private boolean connected;
    private boolean secureMode;
    /**
     * Starts true, so queued jobs wait until the automatic start option is chosen.
     */
    private boolean transfersSuspended = true;
    private Vector<SessionEventListener> transferListeners = new Vector<SessionEventListener>();
    /**
     * Remote listings seen so far, keyed by folder. refreshRemoteView drops the current folder's
     * entry, and resetSession drops them all.
     */
    private Hashtable visitedFiles = new Hashtable();
    /**
     * One instance is added to every client that connect makes, so each session's events reach
     * transferListeners.
     */
    private FileTransferListener sessionListener = new SessionListener();

    // ------------------------------------------------------------------ host and window

    public static void registerFrame(FtpAppletFrame ftpAppletFrame) {
        frame = ftpAppletFrame;
    }

    /** Places a dialog whose host is no frame: in the middle of the screen. */
    static void initDialog(Dialog dialog) {
        // A null relative component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
    }

    static void showDialog(Dialog dialog) {
        // Only places the dialog; making it visible is left to the caller.
        initDialog(dialog);
    }

    public void setOwner(Container owner) {
        this.owner = owner;
    }

    public Component getHostComponent() {
        return owner;
    }

    public Frame getOwnerFrame() {
        // JOptionPane returns the owner's enclosing frame, or its shared root frame when the owner
        // has none.
        return JOptionPane.getFrameForComponent(owner);
    }

    public Frame getParentFrame() {
        return getOwnerFrame();
    }

    public Component getParentWindow() {
        // A window owner is returned as it is, while an applet gives its enclosing window, or null
        // when it has none.
        return owner instanceof Window ? owner : SwingUtilities.getWindowAncestor(owner);
    }

    // ------------------------------------------------------------------ settings

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public void setRenameEnabled(boolean renameEnabled) {
        this.renameEnabled = renameEnabled;
    }

    public void setMakeDirectoryEnabled(boolean makeDirectoryEnabled) {
        this.makeDirectoryEnabled = makeDirectoryEnabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    public void setLocalBrowsingEnabled(boolean localBrowsingEnabled) {
        this.localBrowsingEnabled = localBrowsingEnabled;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setOverwritePrompt(boolean overwritePrompt) {
        this.overwritePrompt = overwritePrompt;
    }

    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    public void setFilteringEnabled(boolean filteringEnabled) {
        this.filteringEnabled = filteringEnabled;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
        this.dragAndDropEnabled = dragAndDropEnabled;
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    public void setQueueEnabled(boolean queueEnabled) {
        this.queueEnabled = queueEnabled;
    }

    public void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    /** Whether the remote pane asks before it removes entries. */
    public void setConfirmDelete(boolean confirmDelete) {
        this.confirmDelete = confirmDelete;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    /** The date format of the panes' date column. */
    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setTransferLogEnabled(boolean transferLogEnabled) {
        this.transferLogEnabled = transferLogEnabled;
    }

    public boolean isTransferLogEnabled() {
        return transferLogEnabled;
    }

    public void setUploadBufferSize(int uploadBufferSize) {
        this.uploadBufferSize = uploadBufferSize;
    }

    public int getUploadBufferSize() {
        return uploadBufferSize;
    }

    public void setDownloadBufferSize(int downloadBufferSize) {
        this.downloadBufferSize = downloadBufferSize;
    }

    public int getDownloadBufferSize() {
        return downloadBufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    // popup items: transfer, refresh, open, select all, new folder (and with it delete, parent and start queue)

    public boolean isQueueSelectionItemEnabled() {
        // The queue item follows the upload switch and its extended form the download switch. The
        // open item likewise follows local browsing and its extended form downloads.
        return uploadEnabled;
    }

    public boolean isExtendedQueueSelectionItemEnabled() {
        return downloadEnabled;
    }

    public boolean isRefreshItemEnabled() {
        return refreshEnabled;
    }

    public boolean isExtendedRefreshItemEnabled() {
        return refreshEnabled;
    }

    public boolean isOpenItemEnabled() {
        return localBrowsingEnabled;
    }

    public boolean isExtendedOpenItemEnabled() {
        return downloadEnabled;
    }

    public boolean isNewFolderItemEnabled() {
        return makeDirectoryEnabled;
    }

    public boolean isExtendedNewFolderItemEnabled() {
        return makeDirectoryEnabled;
    }

    /** Whether the Delete key removes remote entries. */
    public boolean isAllowRemove() {
        // Delete permission here gates the Delete key, as well as the popup items that come with
        // new folder.
        return deleteEnabled;
    }

    // ------------------------------------------------------------------ colours

    public void setPanelBackground(Color panelBackground) {
        this.panelBackground = panelBackground;
    }

    public Color getPanelBackground() {
        return panelBackground;
    }

    public Color getBackgroundColor() {
        // Each colour is read from UIManager on every call, so it follows the look and feel
        // installed at that time; a key the look and feel does not define gives null.
        return UIManager.getColor("Panel.background");
    }

    public Color getForegroundColor() {
        return UIManager.getColor("Label.foreground");
    }

    public Color getButtonBackground() {
        return UIManager.getColor("Button.background");
    }

    public Color getButtonForeground() {
        return UIManager.getColor("Button.foreground");
    }

    public Color getFolderColor() {
        // Folder, selection, highlight and menu colours are aliases for the look-and-feel colours
        // above, so changing one of those changes them too.
        return getBackgroundColor();
    }

    public Color getSelectionColor() {
        return getButtonBackground();
    }

    public Color getHighlightColor() {
        return getButtonForeground();
    }

    public Color getMenuColor() {
        return getForegroundColor();
    }

    /** Background of the path fields. */
    public Color getFileColor() {
        return UIManager.getColor("TextField.background");
    }

    /** Text colour of the path fields. */
    public Color getLinkColor() {
        return UIManager.getColor("TextField.foreground");
    }

    // ------------------------------------------------------------------ texts and parameters

    public void setResources(PropertyFile resources) {
        this.resources = resources;
    }

    /** The user interface texts. */
    public PropertyFile getResources() {
        return resources;
    }

    /** The text for a key; the key itself while no text is loaded for it. */
    public String getText(String key) {
        // With no resources, or no text for the key, the key itself is returned; for example
        // getText("Upload") gives "Upload".
        return resources == null ? key : resources.getStringOrDefault(key, key);
    }

    public String getString(String key) {
        return getText(key);
    }

    public String getLocalizedString(String key) {
        return getText(key);
    }

    public String translate(String key) {
        return getText(key);
    }

    public String format(String key, Object[] arguments) {
        // MessageFormat fills {0}, {1} and so on from arguments. A single quote in the text starts
        // a quoted section, so texts must double it to show one.
        return MessageFormat.format(getText(key), arguments);
    }

    /** A start parameter (of the applet's page or the configuration file), or {@code null}. */
    public String getParameter(String name) {
        // Returns null before any site parameters are set, so callers must cope with null.
        return siteSettings == null ? null : siteSettings.getParameter(name);
    }

    public String getParameterValue(String name) {
        return getParameter(name);
    }

    public String getOption(String name) {
        return getParameter(name);
    }

    private boolean getFlag(String name, boolean otherwise) {
        String value = getParameter(name);
        // Boolean.parseBoolean is true only for "true" in any case. A present value such as "yes"
        // or "1" therefore gives false, while only a missing one gives the default.
        return value == null ? otherwise : Boolean.parseBoolean(value);
    }

    /** Character set of the remote names, or {@code null} for the client's own. */
    public String getEncoding() {
        return getParameter("encoding");
    }

    public String getLineEnding() {
        String lineEnding = getParameter("lineending");
        // A missing lineending gives an empty string rather than null.
        return lineEnding == null ? "" : lineEnding;
    }

    public int getTimeout() {
        String timeout = getParameter("timeout");
        // A missing timeout gives 0; a value that is not a number throws NumberFormatException to
        // the caller.
        return timeout == null ? 0 : Integer.parseInt(timeout);
    }

    public boolean isAutoDetect() {
        return getFlag("autodetect", true);
    }

    public boolean isProxyEnabled() {
        return getFlag("proxy", false);
    }

    public boolean isExtendedPassive() {
        return getFlag("epsv", false);
    }

    public boolean isTemporaryNameEnabled() {
        // Temporary names are on whenever tempsuffix is present, even when its value is empty.
        return getTemporarySuffix() != null;
    }

    /** Suffix of the name an upload has until it is complete, or {@code null}. */
    public String getTemporarySuffix() {
        return getParameter("tempsuffix");
    }

    public String getAccount() {
        return getParameter("account");
    }

    /** Whether the local pane lists hidden files. */
    public boolean isShowHidden() {
        return getFlag("showhidden", false);
    }

    /** The file name pattern of the local pane, or {@code null} to list every file. */
    public String getFilter() {
        // The filter is given only while the filtering switch is on; otherwise the result is null
        // even if the filter parameter is set.
        return filteringEnabled ? getParameter("filter") : null;
    }

    /** Whether the pattern names the files to list (else those to hide). */
    public boolean isFilterInclusive() {
        return getFlag("filterinclusive", true);
    }

    public boolean isContextMenuShown() {
        return getFlag("contextmenu", true);
    }

    /** Alignment of the size column. */
    public int getSizeAlignment() {
        return SwingConstants.RIGHT;
    }

    public boolean isAutoRefresh() {
        // Fixed values: automatic refresh is always on, and the reconnect pause is 1000 ms.
        return true;
    }

    public long getReconnectDelay() {
        return 1000L;
    }

    // ------------------------------------------------------------------ site

    public void setSiteParameters(SiteParameters siteSettings) {
        this.siteSettings = siteSettings;
    }

    public SiteParameters getSiteSettings() {
        return siteSettings;
    }

    public SiteParameters getSite() {
        return siteSettings;
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public String getSiteHost() {
        // Requires settings to be set by loadDefaultConfiguration or setSettings first; before
        // that this call throws NullPointerException.
        return settings.getHost();
    }

    /** Reads the site from a configuration file ("name=value" lines, the names of the start parameters). */
    public void loadConfiguration(File file, boolean connect) throws Exception {
        Properties properties = new Properties();
        // The stream is closed in the finally block even when load fails. Properties.load also
        // reads '#' comment lines and backslash escapes.
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        // The file's parameters replace the current ones entirely rather than being merged, and
        // the site is then rebuilt from them alone.
        setSiteParameters(new SiteParameters(properties));
        loadDefaultConfiguration(connect);
    }

    /** Makes the site from the start parameters; logs in to it when {@code connect}. */
    public void loadDefaultConfiguration(boolean connect) throws Exception {
        SettingsStore site = new SettingsStore();
        site.setHost(getParameter("host"));
        site.setUser(getParameter("user"));
        site.setPassword(getParameter("password"));
        // Missing values get these defaults: protocol "ftp", port 21 whatever the protocol,
        // passive on, and no password prompt.
        site.setProtocol(getParameter("protocol") == null ? "ftp" : getParameter("protocol"));
        // A port that is not a number throws here, before settings is assigned, so the previous
        // site stays in use.
        site.setPort(Integer.parseInt(getParameter("port") == null ? "21" : getParameter("port")));
        site.setPassive(getFlag("passive", true));
        site.setShowPassword(getFlag("askpassword", false));
        // The site's directory comes from the same localdir parameter that opens the local pane.
        site.setDirectory(getParameter("localdir"));
        settings = site;
        if (connect) {
            // The login starts only after the new site is stored, so it uses that site.
            startSession();
        }
    }

    // ------------------------------------------------------------------ site manager

    /** Makes the site the one to log in to. */
    public void setSettings(SettingsStore settings) {
        // The next startSession or reconnectSession logs in with this site.
        this.settings = settings;
    }

    /** The file of the site manager's sites: the "sitefile" parameter, else ".sites" in the home folder. */
    public File getSiteFile() {
        String name = getParameter("sitefile");
        // The sitefile parameter wins; without it the file is ".sites" in the home folder.
        return name != null ? new File(name) : new File(System.getProperty("user.home"), ".sites");
    }

    /** Whether the site panel's width is given ("panelwidth"). */
    public boolean hasCustomWidth() {
        return getParameter("panelwidth") != null;
    }

    public int getCustomWidth() {
        // Meaningful only after hasCustomWidth returns true; with no value, parseInt throws
        // NumberFormatException.
        return Integer.parseInt(getParameter("panelwidth"));
    }

    /** The protocols the site panel offers. */
    public String getProtocols() {
        String protocols = getParameter("protocols");
        // The default offers ftp and ftps, separated by a space as the parameter's value is.
        return protocols == null ? "ftp ftps" : protocols;
    }

    /** The name of a new site's transfer mode. */
    public String getTransferModeDefault() {
        String mode = getParameter("transfermode");
        // Without a transfermode parameter, the toString of SiteTransferMode.a is used.
        return mode == null ? com.elrorio.filetransfer.SiteTransferMode.a.toString() : mode;
    }

    /** The file name filters of a new site ("filters", comma-separated). */
    public String[] getFilters() {
        String filters = getParameter("filters");
        // The value is split by CsvUtil; a missing parameter gives an empty array, never null.
        return filters == null ? new String[0] : CsvUtil.split(filters);
    }

    /** The size limit of a new site's filter. */
    public Long getMaxSize() {
        return Long.valueOf(getNumber("maxsize", 0L));
    }

    /** A new site's interval, in milliseconds. */
    public long getIntervalDefault() {
        // The defaults are 60000 ms (one minute) for the interval and 10000 ms (ten seconds) for
        // the retry delay.
        return getNumber("interval", 60000L);
    }

    /** A new site's retry delay, in milliseconds. */
    public long getRetryDefault() {
        return getNumber("retrydelay", 10000L);
    }

    public String getLocalTextDefault() {
        return getParameter("localtext");
    }

    public String getLocalPathDefault() {
        return getParameter("localpath");
    }

    public String getLocalPasswordDefault() {
        return getParameter("localpassword");
    }

    public String getRemotePathDefault() {
        return getParameter("remotepath");
    }

    private long getNumber(String name, long otherwise) {
        String value = getParameter(name);
        // Long.parseLong throws NumberFormatException for a value that is not a whole number.
        return value == null ? otherwise : Long.parseLong(value);
    }

    // what the site panel shows, and the defaults of a new site, by parameter

    /** Whether the advanced tab is shown ("advancedtab"). */
    public boolean isAdvancedTabEnabled() {
        // Each site panel switch below goes through getFlag, so any value other than "true" turns
        // off a switch that defaults on. For example hostvisible=yes hides the host row, while a
        // switch that defaults off needs exactly "true" in any case.
        return getFlag("advancedtab", true);
    }

    /** Whether the upload tab is shown ("uploadtab"). */
    public boolean isUploadTabEnabled() {
        return getFlag("uploadtab", false);
    }

    /** Whether the host row is shown ("hostvisible"). */
    public boolean isHostVisible() {
        return getFlag("hostvisible", true);
    }

    /** Whether the host and the port can be changed ("hosteditable"). */
    public boolean isHostEditable() {
        return getFlag("hosteditable", true);
    }

    /** Whether the port field is shown ("portvisible"). */
    public boolean isPortVisible() {
        return getFlag("portvisible", true);
    }

    /** Whether the user row is shown ("uservisible"). */
    public boolean isUserVisible() {
        return getFlag("uservisible", true);
    }

    /** Whether the password row is shown ("passwordvisible"). */
    public boolean isPasswordVisible() {
        return getFlag("passwordvisible", true);
    }

    /** Whether the protocol row is shown ("protocolvisible"). */
    public boolean isProtocolVisible() {
        return getFlag("protocolvisible", true);
    }

    /** Whether the protocol can be changed ("protocoleditable"). */
    public boolean isProtocolEditable() {
        return getFlag("protocoleditable", true);
    }

    /** Whether the box beside the user is shown ("automodevisible"). */
    public boolean isAutoModeVisible() {
        return getFlag("automodevisible", true);
    }

    /** Whether the box beside the user can be changed ("automodeeditable"). */
    public boolean isAutoModeEditable() {
        return getFlag("automodeeditable", true);
    }

    /** Whether the box beside the password is shown ("encryptvisible"). */
    public boolean isEncryptVisible() {
        return getFlag("encryptvisible", true);
    }

    /** Whether the box beside the password can be changed ("encrypteditable"). */
    public boolean isEncryptEditable() {
        return getFlag("encrypteditable", true);
    }

    /** Whether the transfer mode, interval, retry and keep-alive rows are shown ("transferoptions"). */
    public boolean isTransferOptionsVisible() {
        return getFlag("transferoptions", true);
    }

    /** Whether the transfer mode can be changed ("transfermodeeditable"). */
    public boolean isTransferModeEditable() {
        return getFlag("transfermodeeditable", true);
    }

    /** Whether the key file row is shown ("keyfilerow"). */
    public boolean isKeyFileRowVisible() {
        return getFlag("keyfilerow", true);
    }

    /** Whether the address row is shown ("addressrow"). */
    public boolean isAddressRowVisible() {
        return getFlag("addressrow", false);
    }

    /** Whether the compression path row is shown ("compressionrow"). */
    public boolean isCompressionRowVisible() {
        return getFlag("compressionrow", false);
    }

    /** Whether the login options are shown ("loginoptions"). */
    public boolean isLoginOptionsEnabled() {
        return getFlag("loginoptions", false);
    }

    /** Whether the proxy options are shown ("proxyoptions"). */
    public boolean isProxyOptionsEnabled() {
        return getFlag("proxyoptions", true);
    }

    /** Whether the channel mode options are shown ("modeoptions"). */
    public boolean isModeOptionsEnabled() {
        return getFlag("modeoptions", true);
    }

    /** Whether the SSL and TLS options are shown ("securityoptions"). */
    public boolean isSecurityOptionsEnabled() {
        return getFlag("securityoptions", true);
    }

    /** Whether the zip option is shown ("zipoption"). */
    public boolean isCompressionEnabled() {
        return getFlag("zipoption", false);
    }

    /** Whether the login options' box can be changed ("loginoptionseditable"). */
    public boolean isAnonEditable() {
        return getFlag("loginoptionseditable", true);
    }

    /** Whether the box "ask for the password" is shown ("askpasswordoption"). */
    public boolean isShowPasswordOptionVisible() {
        return getFlag("askpasswordoption", true);
    }

    /** Whether a new site asks for the password ("askpassword"). */
    public boolean isShowPasswordDefault() {
        // Reads the same askpassword parameter that loadDefaultConfiguration uses for the start
        // site.
        return getFlag("askpassword", false);
    }

    /** Whether a new site uses the compression path ("compression"). */
    public boolean isCompressionDefault() {
        return getFlag("compression", false);
    }

    /** Whether a new site keeps the connection alive ("keepalive"). */
    public boolean isKeepAliveDefault() {
        return getFlag("keepalive", false);
    }

    /** Whether a new site has its upload options on ("localenabled"). */
    public boolean isLocalEnabledDefault() {
        return getFlag("localenabled", false);
    }

    /** Whether a new site remembers its upload options ("remember"). */
    public boolean isRememberDefault() {
        return getFlag("remember", false);
    }

    // ------------------------------------------------------------------ registries

    public void setLocalContextMenu(ContextMenu localContextMenu) {
        this.localContextMenu = localContextMenu;
    }

    public void setRemoteContextMenu(ContextMenu remoteContextMenu) {
        this.remoteContextMenu = remoteContextMenu;
    }

    public void setModePanel(JPanel modePanel) {
        this.modePanel = modePanel;
    }

    public void setTransferPanel(TransferPanel transferPanel) {
        this.transferPanel = transferPanel;
    }

    /** Registers a button that works on the session: it is enabled while connected. */
    public void registerActionButton(ToolButton button) {
        actionButtons.add(button);
        // The starting state is set directly on the caller's thread from the connected flag; later
        // changes go through setButtonsEnabled on the event thread.
        button.setEnabled(connected);
    }

    public void registerRadioButton(OptionRadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void registerButtonGroup(ButtonGroup buttonGroup) {
        this.buttonGroup = buttonGroup;
    }

    public void registerLocalPathField(PathTextField field) {
        localPathField = field;
    }

    public void registerRemotePathField(PathTextField field) {
        remotePathField = field;
    }

    public PathTextField getRemotePathField() {
        return remotePathField;
    }

    void registerLocalPane(FileBrowserPanel pane) {
        localPane = pane;
    }

    void registerRemotePane(FileListPanel pane) {
        remotePane = pane;
    }

    /** The remote pane when {@code remote}, else the local one. */
    public FileBrowserPanel getPane(boolean remote) {
        // A FileListPanel is returned as a FileBrowserPanel. Either result is null until the pane
        // has been registered.
        return remote ? remotePane : localPane;
    }

    /** The queue mode the radio buttons show: jobs start as they are queued while {@link OptionRadioButton} is on. */
    public void selectOption() {
        // Needs radioButton registered first. While the automatic option is on, jobs start as they
        // are queued; otherwise they wait.
        if (radioButton.isSelected()) {
            resumeTransfer();
        } else {
            suspendTransfer();
        }
    }

    private void setButtonsEnabled(final boolean enabled) {
        // Posted to the event thread because connect and resetSession may run on worker threads.
        SwingUtilities.invokeLater(() -> {
            for (ToolButton button : actionButtons) {
                button.setEnabled(enabled);
            }
        });
    }

    /** While a folder is listed, the panes take no commands. */
    public void disableAllActions() {
        setPanesEnabled(false);
    }

    public void enableAllActions() {
        setPanesEnabled(true);
    }

    private void setPanesEnabled(final boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            // The array is built when the runnable runs, so it sees the panes registered by then;
            // a pane not yet registered is skipped.
            for (FileBrowserPanel pane : new FileBrowserPanel[]{localPane, remotePane}) {
                if (pane != null) {
                    // Only the tables are toggled; the path fields and buttons stay as they are.
                    pane.getTable().setEnabled(enabled);
                }
            }
        });
    }

    /** While remote entries are removed, the commands that change files are off. */
    public void disableTransferActions() {
        SwingUtilities.invokeLater(() -> {
            if (frame != null) {
                // Both the frame and the menu may be missing, for example under the applet before
                // registerFrame; each is then skipped.
                frame.disableControls();
            }
            if (remoteContextMenu != null) {
                remoteContextMenu.disableItems();
            }
        });
    }

    /** Turns those commands on again. */
    public void resetDefaults() {
        SwingUtilities.invokeLater(() -> {
            if (frame != null) {
                frame.enableControls();
            }
            if (remoteContextMenu != null) {
                remoteContextMenu.enableItems();
            }
        });
    }

    // ------------------------------------------------------------------ dialogs

    private JFrame getOwnerJFrame() {
        Frame ownerFrame = getOwnerFrame();
        // Gives null when the owner's frame is not a JFrame, for example JOptionPane's shared root
        // frame.
        return ownerFrame instanceof JFrame ? (JFrame) ownerFrame : null;
    }

    /** Shows a message and waits until it is closed. */
    public void showMessage(String title, String message) {
        MessageDialog dialog = new MessageDialog(this, getOwnerJFrame(), title, message);
        dialog.setLocationRelativeTo(getParentWindow());
        dialog.setVisible(true);
    }

    /** Opens the site manager, to choose the site to log in to (the site lacks what a login needs). */
    public void showSiteManager() {
        SwingUtilities.invokeLater(() -> {
            try {
                // Built on the event thread. An IOException from the dialog's constructor is shown
                // as a message under the "Site manager" title.
                new SiteManagerDialog(this).setVisible(true);
            } catch (IOException e) {
                showMessage(getText("Site manager"), e.getMessage());
            }
        });
    }

    /** Removes the selected remote entries, after asking when deletes are to be confirmed. */
    public void showDeleteDialog() {
        int[] rows = remotePane.getTable().getSelectedRows();
        // With nothing selected, nothing is asked and nothing is deleted.
        if (rows.length == 0) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (int row : rows) {
            // Column 1 of each selected row goes into the question. For example, rows showing
            // "x.txt" and "docs" give "x.txt, docs".
            names.append(names.length() == 0 ? "" : ", ").append(remotePane.getModel().getValueAt(row, 1));
        }
        // With confirmation off, deleting starts at once; otherwise only an OK answer starts it.
        // The DeleteThread works off the event thread with the selected row indices.
        if (!confirmDelete || new DeleteConfirmDialog(this, names.toString()).getResult() == DialogResult.OK) {
            new DeleteThread(this, remotePane.getModel(), rows).start();
        }
    }

    /** Asks for a name and makes that folder in the remote folder. */
    public void showNewFolderDialog() {
        String name = JOptionPane.showInputDialog(getParentWindow(), getText("Name of the new folder:"));
        // Cancel (null) or a blank name does nothing. The name is trimmed, so "  new " becomes
        // "new".
        if (name == null || name.trim().length() == 0) {
            return;
        }
        try {
            // Any failure is logged and the listing is still refreshed. That includes having no
            // session, where transfer is null.
            transfer.makeDirectory(name.trim());
        } catch (Exception e) {
            getTransferPanel().log(e.getMessage());
        }
        // The refresh drops the cached listing first, so the new folder shows.
        refreshRemoteView();
    }

    /** Asks for a name and makes that folder in the local folder. */
    public void createLocalFolder() {
        String name = JOptionPane.showInputDialog(getParentWindow(), getText("Name of the new folder:"));
        // mkdir returns false when the folder exists or cannot be made. In that case there is no
        // refresh and no message.
        if (name != null && name.trim().length() > 0 && new File(getLocalDirectory(), name.trim()).mkdir()) {
            refreshLocalTable();
        }
    }

    // ------------------------------------------------------------------ session

    /** Logs in to the site in the background (see {@link LoginThread}). */
    public void startSession() {
        // Returns at once; the login happens on the LoginThread.
        new LoginThread(this).start();
    }

    /**
     * Makes the session's client for the site and connects it.
     *
     * @return the connection's id and {@code true}, or the error and {@code false}
     */
    public FlaggedValue connect(String host, String password) {
        RemoteClient client = null;
        try {
            // settings must be set before this call. The host and password come in as arguments,
            // so a prompt can supply the password instead of the site's.
            client = ClientFactory.createClient(settings);
            client.setHostname(host);
            client.setUsername(settings.getUser());
            client.setPassword(password);
            client.setPort(settings.getPort());
            client.setPassive(settings.isPassive());
            if (getEncoding() != null) {
                // Without an encoding parameter the client keeps its own character set.
                client.setEncoding(getEncoding());
            }
            // The listener is added before connect so that the connection's own events already
            // reach the receivers.
            client.addListener(sessionListener);
            client.connect();
            // transfer changes only after connect succeeds, so a failed attempt leaves it as it
            // was. connect does not set the connected flag.
            transfer = client;
            // the transfer jobs log in with the site's password: keep the one typed at the prompt
            settings.setPassword(password);
            connectionId = settings.getUser() + "@" + host + ":" + settings.getPort();
            setButtonsEnabled(true);
            getTransferPanel().log(getText("Connected to") + " " + connectionId);
            return new FlaggedValue(connectionId, true);
        } catch (Exception e) {
            e.printStackTrace();
            getTransferPanel().log(e.getMessage());
            // After a failure, a client that did get connected is disconnected again so no
            // connection is left open. The message returned may be null.
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            return new FlaggedValue(e.getMessage(), false);
        }
    }

    /** Disconnects the session and empties the remote pane. */
    public void resetSession() {
        RemoteClient client = transfer;
        // transfer and connected are cleared before disconnecting, so other threads see no session
        // from this point.
        transfer = null;
        connected = false;
        setButtonsEnabled(false);
        if (client != null) {
            // Disconnecting holds the client's lock, so it cannot interleave with other code that
            // synchronizes on the same client.
            synchronized (client) {
                if (client.isConnected()) {
                    client.disconnect();
                }
            }
            // A second call finds transfer null and only clears the cached listings and the remote
            // pane, so it does no harm.
            ConnectionManager.unregister(connectionId);
            getTransferPanel().log(getText("Disconnected from") + " " + connectionId);
        }
        visitedFiles.clear();
        if (remotePane != null) {
            // The remote pane is emptied on the caller's thread.
            remotePane.setEntries(new Vector());
        }
    }

    /** Disconnects and logs in again. */
    public void reconnectSession() {
        resetSession();
        // The login after the reset uses the current settings, which setSettings may have changed.
        startSession();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public void setSecure(boolean secureMode) {
        this.secureMode = secureMode;
    }

    public RemoteClient getTransfer() {
        return transfer;
    }

    /** The session's client, whose key file and SSH options the transfer jobs copy. */
    public TransferSession getSessionDefaults() {
        // Gives null with no session, and throws ClassCastException when the client is not a
        // TransferSession.
        return (TransferSession) transfer;
    }

    public void setPassiveMode(boolean passive) {
        if (transfer != null) {
            // With no session the call does nothing; the site's own passive setting applies at the
            // next connect.
            transfer.setPassive(passive);
        }
    }

    /** Connects the session's client again, trying as often as the retry count says. */
    public boolean waitForConnection() throws Exception {
        // Requires a client in transfer. At least one attempt is made even when retryCount is 0,
        // and the loop stops as soon as the client is connected.
        for (int i = 0; i < Math.max(1, retryCount) && !transfer.isConnected(); i++) {
            try {
                transfer.connect();
            } catch (Exception e) {
                // Each failed attempt is followed by a 1000 ms pause. With retryCount 3 and every
                // attempt failing, that is three connects and three pauses, then false. An
                // interrupt during the pause ends the method with InterruptedException.
                Thread.sleep(getReconnectDelay());
            }
        }
        return transfer.isConnected();
    }

    /** Queued jobs wait for the start button. */
    public void suspendTransfer() {
        transfersSuspended = true;
    }

    /** Queued jobs start at once. */
    public void resumeTransfer() {
        transfersSuspended = false;
    }

    /** Forgets the remote listings seen so far. */
    public void clearVisitedFiles() {
        visitedFiles.clear();
    }

    /** The receivers of the session client's events. */
    public Vector<SessionEventListener> getTransferListener() {
        return transferListeners;
    }

    /** The remote listings seen so far, by folder. */
    public Hashtable getVisitedFiles() {
        return visitedFiles;
    }

    // ------------------------------------------------------------------ folders

    public File getLocalDirectory() {
        // Needs the local pane registered; before that this call throws NullPointerException.
        return localPane.getCurrentDirectory();
    }

    public void setLocalDirectory(final File directory) {
        localPane.setCurrentDirectory(directory);
        // The pane changes on the caller's thread, while the path field is updated later on the
        // event thread.
        SwingUtilities.invokeLater(() -> localPathField.setText(directory.getPath()));
    }

    public void setLocalDirectory(String directory) {
        setLocalDirectory(new File(directory));
    }

    public void openLocalDirectory(File directory) {
        // A path that is not a directory changes nothing.
        if (directory.isDirectory()) {
            try {
                // The canonical form resolves ".." and links; for example "/home/u/../u" becomes
                // "/home/u". If that fails, the absolute path is used instead.
                setLocalDirectory(directory.getCanonicalFile());
            } catch (Exception e) {
                setLocalDirectory(directory.getAbsoluteFile());
            }
            refreshLocalTable();
        }
    }

    /** Lists the local folder in the background (see {@link DirectoryListingThread}). */
    public void refreshLocalTable() {
        new DirectoryListingThread(this, localPane).start();
    }

    public void refreshLocalView() {
        refreshLocalTable();
    }

    /** Sorts the local files by name. */
    public void sortEntries(Vector files, int from, int to) {
        // The range is inclusive at both ends, hence to + 1; from 2 to 4 sorts elements 2, 3 and 4
        // in place. Every element in it must be a File. The comparison ignores case, so "A.txt"
        // comes before "b.txt".
        Collections.sort(files.subList(from, to + 1), Comparator.comparing((Object file) -> ((File) file).getName(),
                String.CASE_INSENSITIVE_ORDER));
    }

    /** Lists the session's remote folder in the background. */
    public RemoteListingThread refreshRemoteList() {
        // A null folder lists the current remote folder without changing it.
        RemoteListingThread monitor = new RemoteListingThread(this, null);
        monitor.start();
        return monitor;
    }

    /** Lists the remote folder anew, without the listing seen before. */
    public void refreshRemoteView() {
        if (remotePathField != null) {
            // Removes the cached entry stored under the path field's trimmed text.
            visitedFiles.remove(remotePathField.getText().trim());
        }
        refreshRemoteList();
    }

    /** Changes the remote folder to the path and lists it, in the background. */
    public void openRemoteDirectory(String path) {
        changeRemoteDirectory(path);
    }

    /** Changes the remote folder and lists it, in the background. */
    public void changeRemoteDirectory(String directory) {
        new RemoteListingThread(this, directory).start();
    }

    void showRemoteListing(final String path, Vector rows) {
        // The path field update is posted to the event thread, while the rows are set on the
        // caller's thread.
        SwingUtilities.invokeLater(() -> remotePathField.setText(path));
        remotePane.setEntries(rows);
    }

    /** Fetches a remote file into a temporary folder, which goes at exit, and opens it. */
    public void openRemoteFile(FileEntry entry) {
        try {
            // Every call makes a new temporary folder, so opening the same file twice does not
            // clash.
            File directory = Files.createTempDirectory("ftpapplet").toFile();
            final File file = new File(directory, entry.getName());
            TempFileRegistry.addFile(file);
            TempFileRegistry.addFile(directory);
            final TransferJob job = TransferJob.download(this, new DownloadTarget(file.getPath(),
                    getParameter("transfertype")), sizeOf(entry));
            // The download runs to its end on this thread, so the file is opened only afterwards,
            // and only if it exists and the platform supports Desktop.
            new Thread(() -> {
                new TransferThread(job).run();
                if (file.isFile() && Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(file);
                    } catch (Exception e) {
                        getTransferPanel().log(e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            getTransferPanel().log(e.getMessage());
        }
    }

    private static long sizeOf(FileEntry entry) {
        // An entry with no known size counts as 0 bytes.
        return entry.getSize() == null ? 0 : entry.getSize().longValue();
    }

    // ------------------------------------------------------------------ transfers

    public TransferPanel getTransferPanel() {
        return transferPanel;
    }

    /**
     * Queues the selected files: the remote ones for download into the local folder, else the local ones for
     * upload into the remote folder. They start at once unless queued jobs wait for the start button.
     */
    public void queueSelection(boolean remote) {
        for (FileEntry entry : getPane(remote).getSelectedFiles()) {
            // Each entry's local path is the local folder plus the entry's name. A download writes
            // there, and an upload reads from there; for example remote "a.txt" with local folder
            // /tmp becomes /tmp/a.txt.
            File local = new File(getLocalDirectory(), entry.getName());
            TransferJob job = remote
                    ? TransferJob.download(this, new DownloadTarget(local.getPath(), getParameter("transfertype")), sizeOf(entry))
                    : TransferJob.upload(this, new TransferTarget(local, getParameter("transfertype")));
            transferPanel.addJob(job, entry.getName());
        }
        // The jobs are queued either way, but they start here only while queued jobs are not
        // waiting for the start button.
        if (!transfersSuspended) {
            startQueue();
        }
    }

    /** Runs the queued jobs one after another, each on its own connection, in the background. */
    public void startQueue() {
        // With no session the jobs stay queued and nothing starts.
        if (transfer == null) {
            return;
        }
        new Thread(() -> {
            for (TransferJob job : transferPanel.getQueuedJobs()) {
                TransferThread thread = new TransferThread(job);
                // The status is set to "Running" before the job's thread starts.
                transferPanel.showStatus(new StatusMessage(job.getId(), null), getText("Running"));
                thread.start();
                try {
                    // join makes the jobs run strictly one at a time. An interrupt ends the runner
                    // and leaves the rest of the jobs queued.
                    thread.join();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /** Hands the session client's events to the receivers attached to the session. */
    private class SessionListener implements FileTransferListener {

        private void hand(Object event) {
            for (SessionEventListener receiver : transferListeners) {
                // Every event type is forwarded unchanged, wrapped in a new SessionEvent for each
                // receiver, in the order the receivers were added.
                receiver.receive(new SessionEvent(event));
            }
        }

        public void progress(FileTransferProgressEvent event) {
            hand(event);
        }

        public void connected(FileTransferConnectedEvent event) {
            hand(event);
        }

        public void disconnected(FileTransferDisconnectedEvent event) {
            hand(event);
        }

        public void upload(FileTransferUploadEvent event) {
            hand(event);
        }

        public void download(FileTransferDownloadEvent event) {
            hand(event);
        }

        public void commandSent(FileTransferCommandEvent event) {
            hand(event);
        }

        public void responseReceived(FileTransferResponseEvent event) {
            hand(event);
        }

        public void deleteDir(FileTransferDeleteDirEvent event) {
            hand(event);
        }

        public void deleteFile(FileTransferDeleteFileEvent event) {
            hand(event);
        }

        public void renameFile(FileTransferRenameFileEvent event) {
            hand(event);
        }

        public void createDir(FileTransferCreateDirEvent event) {
            hand(event);
        }

        public void changeDir(FileTransferChangeDirEvent event) {
            hand(event);
        }
    }
}
