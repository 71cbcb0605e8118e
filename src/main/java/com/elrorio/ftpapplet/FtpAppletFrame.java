/*
 * Builds and runs the main window of a Swing FTP client: a horizontal split with a local file
 * browser on one side and a remote file list on the other, placed above a panel holding start-mode
 * radio buttons, a transfer panel and the upload and download buttons. All setup happens in
 * initialize. It registers the BouncyCastle provider, fills an FtpAppletController with fixed
 * options, loads ConfigStore and a resource bundle, installs a look and feel, restores the window
 * size, builds the components, loads a configuration and starts the session. Most of the
 * components it creates are handed the same controller, and that controller is the state they
 * share. Text constants come from the strings table, which the static block fills through
 * charsToString. The window size is written back to ConfigStore on every resize.
 */
package com.elrorio.ftpapplet;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.ftpapplet.settings.ConfigStore;
import com.elrorio.ftpapplet.settings.WindowState;
import com.elrorio.ftpapplet.transfer.TransferPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;
import java.security.Security;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The frame is its own ActionListener and ItemListener, passing each event on to a Command source.
 * It is also its own ComponentListener, so that resizing saves the window state.
 */
public class FtpAppletFrame extends JFrame
        implements ActionListener, ItemListener, ComponentListener {
    /**
     * These names are compared with the stored look-and-feel setting in resolveLookAndFeel. A
     * match is installed through Alloy. The default name is used when the setting is null or
     * unknown.
     */
    private final static String defaultLookAndFeelName = charsToString(stringToChars(""));
    private final static String secondaryLookAndFeelName = charsToString(stringToChars(""));
    private final static String primaryLookAndFeelName = charsToString(stringToChars(""));
    private final static String tertiaryLookAndFeelName = charsToString(stringToChars(""));
    /**
     * Classpath resource that initialize loads as the window icon.
     */
    private final static String iconResourcePath = charsToString(stringToChars(""));

    /**
     * Created in initialize before configureSettings writes options into it. Menus, panes, fields
     * and buttons all receive this same instance.
     */
    private FtpAppletController settings;
    private FileBrowserPanel localPane;
    private FileListPanel remotePane;
    private String currentDirectory;
    private String viewMode;
    protected boolean loaded = false;
    private int splitSize;
    private Color labelColor;
    private Color panelColor;
    private Color backgroundColor;
    /**
     * Base name that loadResources puts into the bundle path. configureBaseUrl may replace it
     * first. The initializer reads strings at construction time, after the static block has filled
     * the table.
     */
    private String resourceName = FtpAppletFrame.strings[34];
    private UploadButton localHeader;
    private DownloadButton remoteHeader;
    private PathTextField localView;
    private PathTextField remoteView;
    private JLabel localLabel;
    private JLabel remoteLabel;
    private TransferPanel transferPanel;
    private JPanel toolbarPanel;
    /**
     * Set by loadResources during configureSettings. The menu bar and createContentPanel read
     * labels from it, so it must be loaded before they run.
     */
    private PropertyFile resources;
    private boolean localHeaderVisible = true;
    private boolean remoteHeaderVisible = true;
    /**
     * Holds the normalized start directory under the key strings[6] and is wrapped in the
     * SiteParameters given to the controller.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Fallback size, 900 by 600, used when ConfigStore lacks a stored width or height.
     */
    private static int DEFAULT_WIDTH = 900;
    private static int DEFAULT_HEIGHT = 600;
    private ContextMenu localMenu;
    private ContextMenu remoteMenu;
    private FtpMenuBar menuBar;
    /**
     * Replaced by configureBaseUrl according to the suffix of the stored base URL setting;
     * otherwise it keeps this initial value.
     */
    protected static String baseUrl = charsToString(stringToChars(""));
    private JPanel modePanel;
    private ManualStartButton manualStartButton;
    private OptionRadioButton autoStartButton;
    private ButtonGroup modeGroup;


    /**
     * The title is strings[35]. initialize builds and shows the whole window, so constructing the
     * frame is all that main needs to do.
     */
    public FtpAppletFrame() {
        super(strings[35]);
        initialize();
    }

    /**
     * Turns off the local menu items and the popup actions that create, delete or start the queue,
     * and switches the remote popup's queue label to the strings[31] text. enableControls undoes
     * exactly these calls, so the two lists must change together.
     */
    public void disableControls() {
        localMenu.disableItems();
        ContextPopupMenu contextPopupMenu = localPane.getPopupMenu();

        contextPopupMenu.setNewFolderEnabled(false);
        contextPopupMenu.setParentFolderEnabled(false);
        contextPopupMenu.setStartQueueEnabled(false);
        contextPopupMenu.setDeleteEnabled(false);
        contextPopupMenu = remotePane.getPopupMenu();
        contextPopupMenu.setNewFolderEnabled(false);
        contextPopupMenu.setDeleteEnabled(false);
        contextPopupMenu.setQueueSelectionText(resources.getString(strings[31]));
    }

    public void enableControls() {
        localMenu.enableItems();
        ContextPopupMenu contextPopupMenu = localPane.getPopupMenu();
        contextPopupMenu.setNewFolderEnabled(true);
        contextPopupMenu.setParentFolderEnabled(true);
        contextPopupMenu.setStartQueueEnabled(true);
        contextPopupMenu.setDeleteEnabled(true);
        contextPopupMenu = remotePane.getPopupMenu();
        contextPopupMenu.setNewFolderEnabled(true);
        contextPopupMenu.setDeleteEnabled(true);
        contextPopupMenu.setQueueSelectionText(resources.getString(strings[0]));
    }

    public void initialize() {
        // Each condition below that starts with isDebugMode is forced to its first branch when the
        // controller's debug flag is on.
        boolean isDebugMode = FtpAppletController.debugEnabled;

        // add BouncyCastle security provider
        Security.addProvider(new BouncyCastleProvider());

        // Closing the window ends the JVM, which then runs the ShutdownHook registered near the
        // end of this method.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        settings = new FtpAppletController();
        settings.setOwner((Container) this);
        this.addComponentListener(this);
        // Must run before the ConfigStore lookups below, because configureSettings calls
        // ConfigStore.load and loads the resources that the component builders read.
        configureSettings();
        // Installed before any component is created, so every component picks up the chosen look
        // and feel.
        installLookAndFeel();
        String width = ConfigStore.getValue(WindowState.widthKey);
        String height = ConfigStore.getValue(WindowState.heightKey);
        String extendedState = ConfigStore.getValue(WindowState.extendedStateKey);
        // The stored size is used only when both width and height are present. For example, a
        // stored width with no height falls back to 900 by 600.
        if (isDebugMode || width != null && height != null)
            this.setSize(new Dimension((new Integer(width)).intValue(), (new Integer(height)).intValue()));
        else
            this.setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        // Of the stored extended states, only MAXIMIZED_BOTH is applied again. Any other stored
        // value leaves the frame in its normal state.
        if (isDebugMode || extendedState != null) {
            int i = new Integer(extendedState);
            if (isDebugMode || i == java.awt.Frame.MAXIMIZED_BOTH)
                this.setExtendedState(i);
        }

        this.menuBar = new FtpMenuBar(settings, resources);
        this.setJMenuBar(menuBar);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(createContentPanel(), strings[5]);
        // currentDirectory is resolved here so that the value put into properties on the next line
        // is the normalized one.
        this.normalizePath();
        properties.put(strings[6], currentDirectory);
        SiteParameters siteParameters = new SiteParameters(properties);
        settings.setSiteParameters(siteParameters);

        // A config file chosen in the menu bar's transfer options takes precedence. Without one,
        // the default configuration is loaded. Either failure is printed and startup carries on.
        File keyStore = menuBar.getTransferItem().getOptions().getConfigFile();
        if (isDebugMode || keyStore != null) {
            try {
                settings.loadConfiguration(keyStore, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            try {
                settings.loadDefaultConfiguration(false);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
        // When normalizePath left no directory, the controller keeps whatever local directory it
        // already has.
        if (isDebugMode || this.currentDirectory != null)
            settings.setLocalDirectory(new File(currentDirectory));
        // The session starts only after the configuration and the local directory have been
        // applied.
        settings.startSession();
        this.setIconImage((new ImageIcon(
                com.elrorio.ftpapplet.FtpAppletFrame.class.getResource(iconResourcePath)))
                .getImage());
        FtpAppletController.registerFrame(this);
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
        // Shown last, once the menus, content, configuration and session are all in place.
        this.setVisible(true);
    }

    /**
     * Applies a fixed set of feature switches and limits to the controller, then loads ConfigStore
     * and the resources and seeds currentDirectory. It must run before installLookAndFeel and
     * createContentPanel, both of which depend on what it loads.
     */
    private void configureSettings() {
        settings.setUploadEnabled(true);
        settings.setDownloadEnabled(true);
        settings.setDeleteEnabled(true);
        settings.setRenameEnabled(true);
        settings.setMakeDirectoryEnabled(true);
        settings.setRetryCount(3);
        settings.setResumeEnabled(true);
        settings.setLocalBrowsingEnabled(true);
        settings.setVerboseLogging(false);
        settings.setOverwritePrompt(true);
        settings.setSortingEnabled(true);
        settings.setFilteringEnabled(true);
        settings.setRefreshEnabled(true);
        settings.setDragAndDropEnabled(true);
        settings.setQueueEnabled(true);
        settings.setStatusBarEnabled(true);
        settings.setConfirmDelete(true);
        settings.setMultipleSelection(true);
        settings.setDisplayFormat(strings[32]);
        settings.setTransferLogEnabled(true);
        // 131072 bytes is 128 × 1024, or 128 KiB, used for the upload, download and general
        // buffers alike.
        settings.setUploadBufferSize(131072);
        settings.setDownloadBufferSize(131072);
        settings.setBufferSize(131072);
        settings.setKeepAlive(true);
        // The parsed colour becomes this frame's background and the controller's panel background,
        // which every panel built later reads through getPanelBackground.
        backgroundColor = ColorFactory.parseColor(strings[33]);
        settings.setPanelBackground(backgroundColor);
        // ConfigStore is loaded before loadResources because configureBaseUrl reads the stored
        // base URL from it.
        ConfigStore.load();
        loadResources();
        // normalizePath later turns this value into a real directory by reading the system
        // property of the same name.
        currentDirectory = strings[20];
    }

    /**
     * set look and feel
     */
    private void installLookAndFeel() {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        try {
            // The stored setting is mapped to a spec first. An Alloy spec installs
            // AlloyLookAndFeel with the spec's name passed as a property; any other spec's name is
            // handed to UIManager as a class name. Failures are printed and the current look and
            // feel stays.
            LookAndFeelSpec lookAndFeelSpec = resolveLookAndFeel(ConfigStore.getValue(WindowState.lookAndFeelKey));
            if (isDebugMode || lookAndFeelSpec.isAlloyTheme()) {
                AlloyLookAndFeel.setProperty(strings[7], FtpAppletController.defaultEncoding);
                AlloyLookAndFeel.setProperty(strings[8], lookAndFeelSpec.getLookAndFeelName());
                UIManager.setLookAndFeel(new AlloyLookAndFeel());
                // Outside debug mode the method ends after Alloy is installed. In debug mode it
                // falls through and also sets the look and feel by name.
                if (isDebugMode) ;
                else return;
            }
            UIManager.setLookAndFeel(lookAndFeelSpec.getLookAndFeelName());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Maps a stored name to a spec. A null name gives the default Alloy spec, one of the four
     * known names gives an Alloy spec with that name, and the display name of an installed look
     * and feel gives its class name as a non-Alloy spec. Anything else gives the default.
     */
    private LookAndFeelSpec resolveLookAndFeel(String sLookAndFeelName) {
        boolean isDebugMode = FtpAppletController.debugEnabled;

        if (isDebugMode || sLookAndFeelName == null)
            return new LookAndFeelSpec(defaultLookAndFeelName, true);
        if (sLookAndFeelName.equals(primaryLookAndFeelName) ||
                (isDebugMode || sLookAndFeelName.equals(secondaryLookAndFeelName)) ||
                (isDebugMode || sLookAndFeelName.equals(tertiaryLookAndFeelName)) ||
                (isDebugMode || sLookAndFeelName.equals(defaultLookAndFeelName))) {
            return new LookAndFeelSpec(sLookAndFeelName, true);
        } else {
            // Stored values are matched against getName, the display name, but getClassName is
            // returned, because UIManager.setLookAndFeel(String) expects a class name.
            UIManager.LookAndFeelInfo alookandfeelinfo[] = UIManager.getInstalledLookAndFeels();
            for (int n = 0; isDebugMode || n < alookandfeelinfo.length; n++) {
                if (sLookAndFeelName.equals(alookandfeelinfo[n].getName()))
                    return new LookAndFeelSpec(alookandfeelinfo[n].getClassName(), false);
                if (isDebugMode)
                    break;
            }

            return new LookAndFeelSpec(defaultLookAndFeelName, true);
        }
    }

    /**
     * Assembles the content. The local and remote sides share a horizontal split, which sits above
     * a container holding the mode buttons, the transfer panel and the toolbar, all inside a
     * vertical split. The views, menus and buttons are created before the side panels because
     * createLocalPanel and createRemotePanel read localView and remoteView.
     */
    private JPanel createContentPanel() {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        JPanel contentPanel = new JPanel();
        contentPanel.setBackground(backgroundColor);
        // Fixed at 19, so the PathTextField constructors taking splitSize are the ones used. Their
        // last argument is false for the local view and true for the remote one.
        splitSize = 19;
        localPane = new FileBrowserPanel(settings, resources);

        if (isDebugMode || splitSize != 0)
            localView = new PathTextField(settings, this, splitSize, false);
        else
            localView = new PathTextField(settings, this, false);
        remotePane = new FileListPanel(settings, resources);

        if (isDebugMode || splitSize != 0)
            remoteView = new PathTextField(settings, this, splitSize, true);
        else
            remoteView = new PathTextField(settings, this, true);
        // Each context menu is registered with the controller and also kept in a field so that
        // refreshText and the enable and disable methods can reach it.
        localMenu = new ContextMenu(true, settings);
        settings.setLocalContextMenu(localMenu);
        remoteMenu = new ContextMenu(false, settings);
        settings.setRemoteContextMenu(remoteMenu);
        localHeader = new UploadButton(this, settings, resources.getString(strings[18]));
        localHeader.setVisible(localHeaderVisible);
        remoteHeader = new DownloadButton(this, settings, resources.getString(strings[17]));
        // The download button starts disabled. Nothing in this class enables it.
        remoteHeader.setEnabled(false);
        remoteHeader.setVisible(remoteHeaderVisible);
        toolbarPanel = new JPanel();
        toolbarPanel.setBackground(settings.getPanelBackground());
        toolbarPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        toolbarPanel.setLayout(gridbaglayout);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 0.5D;
        toolbarPanel.add(localHeader, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 0.5D;
        toolbarPanel.add(remoteHeader, gridbagconstraints);
        // The remote side is shown by default. When the option strings[16] exists, Boolean.valueOf
        // makes it visible only if the value is "true", ignoring case; any other text hides it.
        boolean showRemoteContents = true;
        String s = settings.getOption(strings[16]);
        if (isDebugMode || s != null) {
            s = settings.getOption(strings[16]);
            showRemoteContents = Boolean.valueOf(s).booleanValue();
        }

        JPanel localLabelPanel = new JPanel(new BorderLayout());
        localLabelPanel.setBackground(settings.getPanelBackground());
        localLabelPanel.add(createLocalPanel(), strings[14]);
        // A Swing component has only one parent. This add therefore moves localPane out of the
        // label panel that createLocalPanel just built and into the centre of localLabelPanel. The
        // same happens to remotePane below.
        localLabelPanel.add(localPane, strings[5]);

        // The context menu strip is added only when the controller reports it as shown, and never
        // in debug mode.
        if (!isDebugMode && settings.isContextMenuShown()) {
            localLabelPanel.add(localMenu, strings[19]);
        }


        if (!isDebugMode) {
            Dimension size = localLabelPanel.getPreferredSize();
            // A minimum width of 200 and half the preferred height let the divider shrink each
            // side. For example, a preferred height of 400 gives a minimum of 200 by 200.
            localLabelPanel.setMinimumSize(new Dimension(200, size.height / 2));
        }

        JPanel remoteLabelPanel = new JPanel(new BorderLayout());
        remoteLabelPanel.setBackground(settings.getPanelBackground());
        remoteLabelPanel.add(createRemotePanel(), strings[14]);
        remoteLabelPanel.add(remotePane, strings[5]);
        if (!isDebugMode) {
            if (settings.isContextMenuShown()) {
                remoteLabelPanel.add(remoteMenu, strings[19]);
            }
            Dimension size = remoteLabelPanel.getPreferredSize();
            remoteLabelPanel.setMinimumSize(new Dimension(200, size.height / 2));
            remoteLabelPanel.setVisible(showRemoteContents);
        }

        JSplitPane panes = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, localLabelPanel, remoteLabelPanel);
        panes.setBackground(settings.getPanelBackground());
        // A resize weight of 0.5 shares extra width equally between the local and remote sides.
        // The vertical split below does the same with height.
        panes.setResizeWeight(0.5D);
        JPanel modePanelContainer = new JPanel(new BorderLayout());
        modePanelContainer.setBackground(settings.getPanelBackground());
        modePanel = new JPanel();
        modePanel.setBackground(settings.getPanelBackground());
        modePanel.setLayout(new FlowLayout());
        modeGroup = new ButtonGroup();
        // Both radio buttons get the group in their constructors and are also added to it here, so
        // selecting one clears the other.
        manualStartButton = new ManualStartButton(this, settings, modeGroup);
        autoStartButton = new OptionRadioButton(this, settings, modeGroup);
        modeGroup.add(manualStartButton);
        modeGroup.add(autoStartButton);
        modePanel.add(autoStartButton);
        modePanel.add(manualStartButton);

        // Auto start is selected when viewMode equals strings[13] ignoring case. A null value or
        // any other text selects manual start.
        if (isDebugMode || viewMode != null) {
            if (isDebugMode || viewMode.equalsIgnoreCase(strings[13])) {
                modeGroup.setSelected(autoStartButton.getModel(), true);
                if (isDebugMode)
                    modeGroup.setSelected(manualStartButton.getModel(), true);
            } else {
                modeGroup.setSelected(manualStartButton.getModel(), true);
            }
        } else {
            modeGroup.setSelected(manualStartButton.getModel(), true);
        }

        settings.setModePanel(modePanel);
        transferPanel = new TransferPanel(settings);
        settings.setTransferPanel(transferPanel);
        modePanelContainer.add(modePanel, strings[15]);
        modePanelContainer.add(transferPanel, strings[5]);
        modePanelContainer.add(toolbarPanel, strings[12]);
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                panes, modePanelContainer);
        // Property changes of the vertical split, such as divider moves, go to a SplitPaneListener
        // built with this frame and null.
        mainSplit.addPropertyChangeListener(new SplitPaneListener(this, null));
        mainSplit.setBackground(settings.getPanelBackground());
        mainSplit.setResizeWeight(0.5D);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        contentPanel.add(mainSplit, strings[5]);
        return contentPanel;
    }

    /**
     * Builds the header of the local side: the strings[11] label, the path field around localView,
     * and localPane. createContentPanel later moves localPane elsewhere. refreshText relabels
     * localLabel using the same key.
     */
    private JPanel createLocalPanel() {
        JPanel localPanel = new JPanel(new BorderLayout());
        localPanel.setBackground(settings.getPanelBackground());
        PathField localPathPanel = new PathField(localView, panelColor, settings);
        JPanel labelPanel = new JPanel();
        labelPanel.setBackground(settings.getPanelBackground());
        labelPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        labelPanel.setLayout(new BorderLayout());
        localLabel = new JLabel(resources.getString(strings[11]));
        localLabel.setForeground(labelColor);
        labelPanel.add(localLabel, strings[9]);
        labelPanel.add(localPathPanel, strings[5]);
        labelPanel.add(localPane, strings[10]);
        localPanel.add(labelPanel, strings[5]);
        return localPanel;
    }

    /**
     * Counterpart of createLocalPanel for the remote side, using the label key strings[30]. Unlike
     * the local header, it sets no component orientation.
     */
    private JPanel createRemotePanel() {
        JPanel remotePanel = new JPanel(new BorderLayout());
        remotePanel.setBackground(settings.getPanelBackground());
        PathField remotePathPanel = new PathField(remoteView, panelColor, settings);
        JPanel labelPanel = new JPanel();
        labelPanel.setBackground(settings.getPanelBackground());
        labelPanel.setLayout(new BorderLayout());
        remoteLabel = new JLabel(resources.getString(strings[30]));
        remoteLabel.setForeground(labelColor);
        labelPanel.add(remoteLabel, strings[9]);
        labelPanel.add(remotePathPanel, strings[5]);
        labelPanel.add(remotePane, strings[10]);
        remotePanel.add(labelPanel, strings[5]);
        return remotePanel;
    }

    /**
     * Every source that sends action events to this frame must implement Command; otherwise the
     * cast throws ClassCastException.
     */
    public void actionPerformed(ActionEvent actionevent) {
        ((Command) actionevent.getSource()).execute();
    }

    /**
     * Item events follow the same rule: the source must implement Command or the cast fails.
     */
    public void itemStateChanged(ItemEvent itemevent) {
        ((Command) itemevent.getSource()).execute();
    }

    /**
     * Reads every label again through getLocalizedString with the same keys used when it was
     * created, so a changed key must be updated here and in the builder.
     */
    protected void refreshText() {
        localLabel.setText(settings.getLocalizedString(strings[11]));
        remoteLabel.setText(settings.getLocalizedString(strings[30]));
        menuBar.updateText();
        remotePane.refreshLabels();
        localPane.refreshLabels();
        localHeader.setText(settings.getLocalizedString(strings[18]));
        remoteHeader.setText(settings.getLocalizedString(strings[17]));
        localMenu.refreshLabels();
        remoteMenu.refreshLabels();
    }

    /**
     * Resolves currentDirectory according to the system property named by strings[22]. The
     * branches for the strings[4] and strings[21] prefixes behave alike. The value strings[23]
     * becomes property strings[20], then property strings[25], then strings[24], falling back to
     * property strings[20] when that path does not exist or building it throws. The value
     * strings[20] becomes the property of that name.
     */
    private void normalizePath() {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        if (!isDebugMode && currentDirectory == null)
            return;
        // The property value is lower-cased before the prefix tests, so those tests ignore case.
        String sPathType = System.getProperty(strings[22]).toLowerCase();
        if (sPathType != null && sPathType.startsWith(strings[4])) {
            if (currentDirectory.equals(strings[23])) {
                try {
                    currentDirectory = System.getProperty(strings[20])
                            + System.getProperty(strings[25]) + strings[24];
                    if (!(new File(currentDirectory)).exists())
                        currentDirectory = System.getProperty(strings[20]);
                } catch (Exception exception) {
                    currentDirectory = System.getProperty(strings[20]);
                }
            } else if (currentDirectory.equals(strings[20]))
                currentDirectory = System.getProperty(strings[20]);
        } else if (sPathType != null && sPathType.startsWith(strings[21])) {
            if (currentDirectory.equals(strings[23])) {
                try {
                    currentDirectory = System.getProperty(strings[20])
                            + System.getProperty(strings[25]) + strings[24];
                    if (!(new File(currentDirectory)).exists())
                        currentDirectory = System.getProperty(strings[20]);
                } catch (Exception exception1) {
                    currentDirectory = System.getProperty(strings[20]);
                }
            } else if (currentDirectory.equals(strings[20]))
                currentDirectory = System.getProperty(strings[20]);
        } else if (currentDirectory.equals(strings[23]))
            currentDirectory = null;
        else if (currentDirectory.equals(strings[20]))
            currentDirectory = System.getProperty(strings[20]);

        // trimPath runs after every branch that leaves a directory set.
        trimPath(sPathType);
    }

    /**
     * Drops the last character of longer paths that meet the suffix tests, and of two-character
     * paths on the strings[4] platform. On that platform the work goes to stripTrailingSeparator;
     * on others exactly one character is cut.
     */
    private void trimPath(String sPathType) {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        if (isDebugMode || currentDirectory != null && currentDirectory.length() > 1
                && (currentDirectory.endsWith("") || currentDirectory.endsWith(""))
                || sPathType != null && sPathType.startsWith(strings[4])
                && currentDirectory != null && currentDirectory.length() == 2 && currentDirectory.endsWith("")) {
            if (isDebugMode || sPathType == null)
                currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
            else if (sPathType.startsWith(strings[4]))
                stripTrailingSeparator();
            else
                currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
        }
    }

    /**
     * A two-character path that meets the suffix test gets a character appended instead of losing
     * one.
     */
    private void stripTrailingSeparator() {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        if (isDebugMode || currentDirectory.length() == 2
                && currentDirectory.endsWith("")) {
            currentDirectory = currentDirectory + "";
            return;
        }
        // keep the separator that follows a drive letter
        if (currentDirectory.length() > 3
                && currentDirectory.charAt(currentDirectory.length() - 2) != ':')
            currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
    }

    /**
     * Starts the application with no arguments used. Constructing the frame is enough because the
     * constructor builds and shows the window.
     */
    public static void main(String args[]) {
        new FtpAppletFrame();
    }

    /**
     * Loads the resource bundle, hands it to the controller, and keeps it in resources for the
     * builders.
     */
    private void loadResources() {
        URL resourceUrl;
        try {
            // Must come first because it may replace resourceName, which the path on the next line
            // uses.
            configureBaseUrl();
            resourceUrl = com.elrorio.ftpapplet.FtpAppletFrame.class
                    .getResource(strings[1] + resourceName + strings[2]);
            resources = new PropertyFile(resourceUrl, settings, false);
            resources.loadProperties(resourceUrl);
            settings.setResources(resources);
        } catch (Exception exception) {
            // If anything in the first attempt throws, the bundle at strings[3] is loaded instead,
            // with the PropertyFile flag set to true. A second failure is only printed.
            try {
                resourceUrl = com.elrorio.ftpapplet.FtpAppletFrame.class
                        .getResource(strings[3]);
                resources = new PropertyFile(resourceUrl, settings, true);
                settings.setResources(resources);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the stored base URL is null or empty. Otherwise the value becomes
     * resourceName, and baseUrl becomes strings[26] if the value ends with strings[29], or
     * strings[27] if it ends with strings[28].
     */
    private void configureBaseUrl() {
        boolean isDebugMode = FtpAppletController.debugEnabled;
        String sBaseUrl = ConfigStore.getValue(WindowState.baseUrlKey);
        if (isDebugMode || sBaseUrl != null && sBaseUrl.length() > 0) {
            resourceName = sBaseUrl;
            if (isDebugMode || sBaseUrl.endsWith(strings[29])) {
                baseUrl = strings[26];
                // Outside debug mode the first matching suffix wins. Debug mode goes on to the
                // second test as well.
                if (isDebugMode) ;
                else return;
            }

            if (isDebugMode || sBaseUrl.endsWith(strings[28]))
                baseUrl = strings[27];
        }
    }


    /**
     * Width, height and extended state are saved on every resize. These are the keys initialize
     * reads back at the next start.
     */
    public void componentResized(ComponentEvent componentevent) {
        ConfigStore.saveWindowState(new WindowState(getWidth(), getHeight(), getExtendedState()));
    }

    /**
     * Moving, showing and hiding the window are ignored; only resizing is saved.
     */
    public void componentMoved(ComponentEvent componentevent) {
    }

    public void componentShown(ComponentEvent componentevent) {
    }

    public void componentHidden(ComponentEvent componentevent) {
    }

    /**
     * Static accessor that gives other classes in this package the frame's transfer panel.
     */
    static TransferPanel getTransferPanel(FtpAppletFrame ftpappletframe) {
        return ftpappletframe.transferPanel;
    }

    /**
     * A one-character input is XORed with 'x'. Longer or empty inputs come back unchanged as the
     * fresh array from toCharArray.
     */
    private static char[] stringToChars(String in) {
        char chars[] = in.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'x');
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String charsToString(char chars[]) {
        // The key is chosen by index modulo 5; for example, index 7 uses the case 2 key. The input
        // array is overwritten in place, and the result is interned so that equal constants share
        // one String instance.
        int length = chars.length;
        char result[] = chars;
        for (int i = 0; i < length; ++i) {
            int key;
            char c = result[i];

            switch (i % 5) {
                case 0:
                    key = 104;
                    break;

                case 1:
                    key = 35;
                    break;

                case 2:
                    key = 24;
                    break;

                case 3:
                    key = 22;
                    break;
                case 4:
                default:
                    key = 120;
                    break;
            }
            result[i] = (char) (c ^ key);
        }
        return new String(result).intern();
    }

    /**
     * Table of text constants read throughout the class. Static fields that use it must be
     * declared after the static block, because class initialization runs in textual order.
     * Instance initializers such as resourceName are fine because they run only after class
     * initialization.
     */
    private static final String strings[];

    static {

        // Each of the 36 slots, from 0 to 35, is assigned exactly once. The order does not matter
        // because no assignment depends on another.
        String as[] = new String[36];

        as[19] = charsToString(stringToChars(""));

        as[18] = charsToString(stringToChars(""));

        as[30] = charsToString(stringToChars(""));

        as[3] = charsToString(stringToChars(""));

        as[29] = charsToString(stringToChars(""));

        as[28] = charsToString(stringToChars(""));

        as[26] = charsToString(stringToChars(""));

        as[16] = charsToString(stringToChars(""));

        as[32] = charsToString(stringToChars(""));

        as[8] = charsToString(stringToChars(""));

        as[21] = charsToString(stringToChars(""));

        as[13] = charsToString(stringToChars(""));

        as[15] = charsToString(stringToChars(""));

        as[25] = charsToString(stringToChars(""));

        as[24] = charsToString(stringToChars(""));

        as[4] = charsToString(stringToChars(""));

        as[23] = charsToString(stringToChars(""));

        as[34] = charsToString(stringToChars(""));

        as[12] = charsToString(stringToChars(""));

        as[33] = charsToString(stringToChars(""));

        as[22] = charsToString(stringToChars(""));

        as[10] = charsToString(stringToChars(""));

        as[5] = charsToString(stringToChars(""));

        as[7] = charsToString(stringToChars(""));

        as[31] = charsToString(stringToChars(""));

        as[17] = charsToString(stringToChars(""));

        as[0] = charsToString(stringToChars(""));

        as[6] = charsToString(stringToChars(""));

        as[9] = charsToString(stringToChars(""));

        as[14] = charsToString(stringToChars(""));

        as[20] = charsToString(stringToChars(""));

        as[27] = charsToString(stringToChars(""));

        as[35] = charsToString(stringToChars(""));

        as[1] = charsToString(stringToChars(""));

        as[11] = charsToString(stringToChars(""));

        as[2] = charsToString(stringToChars(""));

        strings = as;
    }
}
