/*
 * Builds and drives a tabbed Swing form for editing the connection settings of one site entry,
 * then copies the form to and from SettingsStore nodes. The constructor reads the controller and
 * its SiteParameters defaults, and buildLayout creates every widget and adds rows, panels and tabs
 * according to the controller's visibility switches. Changing the protocol combo reaches
 * itemStateChanged, which reruns updateFieldVisibility to show the fields that protocol uses and
 * to swap port defaults. The static handleTreeSelection accessor forwards tree events so that
 * loadSite fills the fields from a node, and saveSite writes them back into selectedSite and may
 * link it to another FileTree node by key. Listener classes reach the private widgets through the
 * static accessors, and every label text comes from the labels table, which is decoded once when
 * the class loads.
 */
package com.elrorio.ftpapplet;

import com.elrorio.c.d.b.LongSpinner;
import com.elrorio.filetransfer.SiteTransferMode;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.elrorio.ftpapplet.gui.FileTree;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.ftpapplet.gui.SiteManagerDialog;
import com.elrorio.ftpapplet.gui.ToolbarStateListener;

/**
 * Implements ItemListener so that the same instance handles both autoModeCheckBox and
 * protocolCombo; itemStateChanged tells them apart by the event source.
 */
public class SiteSettingsPanel extends JPanel implements ItemListener
{
    /**
     * The spinners show seconds while the settings hold milliseconds. Loading divides with integer
     * division (60000 becomes 60, 1500 becomes 1) and saveSite multiplies back (60 becomes 60000).
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Site defaults taken from the controller at construction. They prefill the host, port, user,
     * password and proxy fields, and updateProxyFieldState and updateFieldVisibility later read
     * them again.
     */
    private SiteParameters site;
    /**
     * Controller consulted for colours, localized texts, default values and the many visibility
     * and editability switches that decide which widgets exist and show.
     */
    private FtpAppletController settings;
    /**
     * Maps each protocol label shown in protocolCombo to its protocol token. buildModeCombo fills
     * it, saveSite turns the selected label into a token with it, and selectProxyByName does the
     * reverse lookup.
     */
    private Hashtable labelToValue;
    private JCheckBox autoModeCheckBox;
    private JCheckBox encryptCheckBox;
    private JLabel proxyHostLabel;
    private JLabel proxyPortLabel;
    private JComboBox proxyTypeCombo;
    private JLabel proxyUserLabel;
    private JLabel proxyPasswordLabel;
    private JLabel proxyAuthLabel;
    private JTextField proxyAuthField;
    private JTextField proxyUserField;
    private JPasswordField proxyPasswordField;
    private JComboBox protocolCombo;
    private JLabel modeLabel;
    private JLabel hostLabel;
    private JLabel pathLabel;
    private JLabel timeoutLabel;
    private JLabel nameLabel;
    private JPasswordField passwordField;
    private JTextField hostField;
    private JTextField portField;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    private JTextField nameField;
    private JComboBox transferModeCombo;
    private JLabel intervalLabel;
    private LongSpinner intervalSpinner;
    private JLabel intervalUnitLabel;
    private JLabel secondsLabel;
    private LongSpinner retrySpinner;
    private JLabel retryUnitLabel;
    private JCheckBox keepAliveCheckBox;
    private JLabel filtersLabel;
    private JTextField filtersField;
    private JPanel filterPanel;
    private JLabel maxSizeLabel;
    private LongSpinner maxSizeSpinner;
    private JCheckBox filterCheckBox;
    /**
     * Tree used by saveSite to find the node to link by key. It must be set through
     * setSiteListener before saveSite reaches that step, otherwise the resulting
     * NullPointerException is caught and printed there.
     */
    private FileTree siteListener;
    private boolean compact;
    /**
     * Created in buildListenersAndTabs and handed out by getTreeSelectionListener for the site
     * tree.
     */
    protected TreeSelectionListener treeSelectionListener;
    protected ToolbarStateListener treeNodeHandler;
    /**
     * Node currently being edited. buildLayout starts it as an empty store, loadSite and
     * setSelectedSite replace it, and saveSite writes every form value into it.
     */
    protected SettingsStore selectedSite;
    /**
     * Set when the tree root was selected and the site fields were disabled; the next loadSite
     * re-enables the fields and clears it, so repeated root selections do nothing.
     */
    private boolean pendingRefresh;
    private JLabel anonUserLabel;
    private JTextField anonUserField;
    private JButton anonButton;
    private JPasswordField anonPasswordField;
    private JLabel anonPasswordLabel;
    private JCheckBox anonCheckBox;
    private JCheckBox customCheckBox;
    private JCheckBox anonymousCheckBox;
    private JComboBox transferTypeCombo;
    private JLabel transferTypeLabel;
    private JCheckBox sslCheckBox;
    private JCheckBox tlsCheckBox;
    private JLabel keyLabel;
    private JTextField keyFileField;
    private JButton keyBrowseButton;
    private JLabel proxyAddressLabel;
    private JTextField proxyAddressField;
    private JCheckBox compressionCheckBox;
    private JTextField compressionField;
    private JButton compressionButton;
    private JCheckBox localEnableCheckBox;
    private JCheckBox rememberCheckBox;
    private JFileChooser localFileChooser;
    private JTextField localPathField;
    private JButton localBrowseButton;
    private JLabel remoteLabel;
    private JPasswordField localPasswordField;
    private JLabel localPasswordLabel;
    private JFileChooser remoteFileChooser;
    private JLabel localPathLabel;
    private JTextField remotePathField;
    private JButton remoteBrowseButton;
    private JLabel localTextLabel;
    private JTextField localTextField;
    private JPanel bottomPanel;
    private JCheckBox showPasswordCheckBox;
    private JPanel anonPanel;
    private JPanel modePanel;
    private JPanel sslPanel;
    private JPanel ftpUploadPanel;
    private JPanel formPanel;
    private JPanel proxyPanel;
    private JPanel compressionPanel;
    private JCheckBox zipCheckBox;
    /**
     * One constraints object is reused for every cell of formPanel. Each add sets gridx, gridy and
     * weightx again because earlier values carry over to the next add.
     */
    private GridBagConstraints gridConstraints;
    private SiteManagerDialog dialog;
    private JTabbedPane tabbedPane;
    /**
     * Total tab height passed to the constructor; the rigid-area fillers are computed as this
     * height minus the height of the visible content.
     */
    private int tabHeight;
    private int tabWidth;
    private JPanel loginTab;
    private JPanel generalTab;
    private JPanel uploadTab;
    /**
     * Size given to every tab label in buildLayout, set in the static block.
     */
    private static int labelWidth;
    private static int labelHeight;
    /**
     * Upload text that clearFields puts back into localTextField, decoded in the static block.
     */
    private static String defaultLocalText;

    /**
     * Label keys and protocol tokens looked up by index throughout the class, so entries must keep
     * their order. The array holds 99 entries, indices 0 to 98, and 98 is the highest index used
     * below.
     */
    private static final String[] labels = new String[]{
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ),
        toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) )
    };

    public SiteSettingsPanel( FtpAppletController ftpAppletController, boolean compact, SiteManagerDialog dialog, int tabHeight )
    {
        // Every field assignment must come before buildLayout, which reads settings, site,
        // labelToValue and tabHeight; moving the call earlier would hit null fields.
        this.gridConstraints = null;
        this.dialog = null;
        this.tabbedPane = null;
        this.tabHeight = 0;
        this.tabWidth = 0;
        this.loginTab = null;
        this.generalTab = null;
        this.uploadTab = null;
        this.dialog = dialog;
        settings = ftpAppletController;
        this.compact = compact;
        site = ftpAppletController.getSiteSettings();
        labelToValue = new Hashtable();
        this.tabHeight = tabHeight;
        buildLayout();
    }

    private void buildLayout()
    {
        // When the debug flag is set, most of the steps below are skipped; the comments describe
        // the path taken with the flag clear.
        boolean debug = FtpAppletController.debugEnabled;
        // The width is the controller's custom width when it has one, otherwise
        // FtpApplet.defaultWidth; the labelled break jumps past the default assignment once the
        // custom width is taken.
        if ( !debug ) chooseWidth: {
            if ( settings.hasCustomWidth() )
            {
                tabWidth = settings.getCustomWidth();
                if ( !debug )
                {
                    break chooseWidth;
                }
            }
            tabWidth = FtpApplet.defaultWidth;
        } else
        {
            tabWidth = FtpApplet.defaultWidth;
        }
        // Vertical stack of the optional option panels; it becomes the content of the advanced
        // tab.
        JPanel generalSettingsPanel = new JPanel();
        generalSettingsPanel.setLayout( new BoxLayout( generalSettingsPanel, BoxLayout.Y_AXIS ) );
        proxyPanel = new JPanel();
        anonPanel = new JPanel();
        bottomPanel = new JPanel();
        modePanel = new JPanel();
        compressionPanel = new JPanel();
        // The five option panels are created up front, even when they are never shown, because
        // applyTitledBorders and updateFieldVisibility touch them unconditionally.
        proxyPanel.setBackground( settings.getBackgroundColor() );
        anonPanel.setBackground( settings.getBackgroundColor() );
        bottomPanel.setBackground( settings.getBackgroundColor() );
        modePanel.setBackground( settings.getBackgroundColor() );
        compressionPanel.setBackground( settings.getBackgroundColor() );
        generalSettingsPanel.setOpaque( true );
        generalSettingsPanel.setBackground( settings.getBackgroundColor() );
        anonPanel.setOpaque( true );
        modePanel.setOpaque( true );
        proxyPanel.setOpaque( true );
        compressionPanel.setOpaque( true );
        // Starts with an empty store so the editor has a node to write into before any tree
        // selection.
        selectedSite = new SettingsStore();
        formPanel = new JPanel( new GridBagLayout() );
        formPanel.setBackground( settings.getBackgroundColor() );
        formPanel.setOpaque( true );
        // Horizontal fill makes every widget in a row stretch across its cell, and the weightx
        // values split spare width between columns: 0.15 for the label and side columns, 1.0 for
        // the field column.
        gridConstraints = new GridBagConstraints();
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Each builder runs just before the row that uses its widgets. Row 0 holds the host label,
        // the host field and the port field, which buildPathField creates.
        buildHostnameLabel();
        buildHostnameField();
        buildPathField();
        gridConstraints.gridx = 0;
//Label at 0,0 position
        gridConstraints.gridy = 0;
        gridConstraints.weightx = .15;
        formPanel.add( hostLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Text field at 1, 0 position
        gridConstraints.gridy = 0;
        gridConstraints.weightx = 1.0;
        formPanel.add( hostField, gridConstraints );
        gridConstraints.gridx = 2;
//Text field at 2, 0 position
        gridConstraints.gridy = 0;
        gridConstraints.weightx = .15;
        formPanel.add( portField, gridConstraints );
        // Row 1 holds the user label, the user field and autoModeCheckBox; buildPathLabel creates
        // nameLabel here and buildActiveCheckBox creates the check box.
        buildPathLabel();
        buildNameField();
        buildActiveCheckBox();
        gridConstraints.gridx = 0;
//Label at 0,1 position
        gridConstraints.gridy = 1;
        gridConstraints.weightx = .15;
        formPanel.add( nameLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Text field at 1,1 position
        gridConstraints.gridy = 1;
        gridConstraints.weightx = 1.0;
        formPanel.add( nameField, gridConstraints );
        gridConstraints.gridx = 2;
//Check box at 2,1 position
        gridConstraints.gridy = 1;
        gridConstraints.weightx = .15;
        formPanel.add( autoModeCheckBox, gridConstraints );
        // Row 2 holds pathLabel, the password field and encryptCheckBox; buildPasswordLabel
        // creates pathLabel, which updateFieldVisibility later relabels.
        buildPasswordLabel();
        buildPasswordField();
        buildEncryptCheckBox();
        gridConstraints.gridx = 0;
//Label at 0,2 position
        gridConstraints.gridy = 2;
        gridConstraints.weightx = .15;
        formPanel.add( pathLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Text field at 1,2 position
        gridConstraints.gridy = 2;
        gridConstraints.weightx = 1.0;
        formPanel.add( passwordField, gridConstraints );
        gridConstraints.gridx = 2;
//Check box at 2,2 position
        gridConstraints.gridy = 2;
        gridConstraints.weightx = .15;
        formPanel.add( encryptCheckBox, gridConstraints );
        // Row 3 holds the protocol label and protocolCombo. buildModeCombo also fills
        // labelToValue, which saveSite and selectProxyByName rely on.
        buildTypeLabel();
        buildModeCombo();
        gridConstraints.gridx = 0;
//Label at 0,3 position
        gridConstraints.gridy = 3;
        gridConstraints.weightx = .15;
        formPanel.add( modeLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Combo box at 1,3 position
        gridConstraints.gridy = 3;
        gridConstraints.weightx = 1.0;
        formPanel.add( protocolCombo, gridConstraints );
        gridConstraints.gridx = 2;
//Spacer at 2,3 position
        gridConstraints.gridy = 3;
        gridConstraints.weightx = .15;
        // Rigid area 100 pixels wide and half the combo's height, so the third column keeps its
        // width in a row that has no third widget.
        formPanel.add( Box.createRigidArea( new Dimension( 100, protocolCombo.getPreferredSize().height / 2 ) ), gridConstraints );
        // Row 4 holds timeoutLabel and transferModeCombo, which buildIntervalFields creates and
        // preselects from the controller's default mode.
        buildTimeoutField();
        buildIntervalFields();
        gridConstraints.gridx = 0;
//Label at 0,4 position
        gridConstraints.gridy = 4;
        gridConstraints.weightx = .15;
        formPanel.add( timeoutLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Combo box at 1,4 position
        gridConstraints.gridy = 4;
        gridConstraints.weightx = 1.0;
        formPanel.add( transferModeCombo, gridConstraints );
        // buildPortField creates the interval and retry spinners, their unit labels and
        // keepAliveCheckBox, which fill rows 5 to 7.
        buildPortField();
        gridConstraints.gridx = 0;
//Label at 0,5 position
        gridConstraints.gridy = 5;
        gridConstraints.weightx = .15;
        formPanel.add( intervalLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Spinner at 1,5 position
        gridConstraints.gridy = 5;
        gridConstraints.weightx = 1.0;
        formPanel.add( intervalSpinner, gridConstraints );
        gridConstraints.gridx = 2;
//Label at 2,5 position
        gridConstraints.gridy = 5;
        gridConstraints.weightx = .15;
        formPanel.add( intervalUnitLabel, gridConstraints );
        gridConstraints.gridx = 0;
//Label at 0,6 position
        gridConstraints.gridy = 6;
        gridConstraints.weightx = .15;
        formPanel.add( secondsLabel, gridConstraints );
        gridConstraints.gridx = 1;
//Spinner at 1,6 position
        gridConstraints.gridy = 6;
        gridConstraints.weightx = 1.0;
        formPanel.add( retrySpinner, gridConstraints );
        gridConstraints.gridx = 2;
//Label at 2,6 position
        gridConstraints.gridy = 6;
        gridConstraints.weightx = .15;
        formPanel.add( retryUnitLabel, gridConstraints );
        // The keep-alive check box takes row 7 alone, with weightx 1.
        gridConstraints.gridx = 0;
//Checkbox at 0,7 position
        gridConstraints.gridy = 7;
        gridConstraints.weightx = 1;
        formPanel.add( keepAliveCheckBox, gridConstraints );
        // buildFontCheckBox creates keyLabel and buildListeners creates keyFileField and its
        // browse button, so all three exist before row 8 may add them.
        buildFontCheckBox();
        buildListeners();
        // Rows 8 to 10 each depend on their own controller switch. Their widgets are built whether
        // or not the row is added, because loadSite, saveSite and clearFields may still reach some
        // of them.
        boolean visFlag = settings.isKeyFileRowVisible();
        if ( !debug )
        {
            if ( visFlag )
            {
                // Row 8 holds the key-file label, field and browse button.
                gridConstraints.gridx = 0;
//Label at 0,8 position
                gridConstraints.gridy = 8;
                gridConstraints.weightx = .25;
                formPanel.add( keyLabel, gridConstraints );
                gridConstraints.gridx = 1;
//Text field at 1,8 position
                gridConstraints.gridy = 8;
                gridConstraints.weightx = 1;
                formPanel.add( keyFileField, gridConstraints );
                gridConstraints.gridx = 2;
//Button at 2,8 position
                gridConstraints.gridy = 8;
                gridConstraints.weightx = .15;
                formPanel.add( keyBrowseButton, gridConstraints );
            }
            // proxyAddressLabel and proxyAddressField must exist before row 9 may add them; adding
            // a null component would throw.
            buildKeyField();
            buildKeyBrowse();
            visFlag = settings.isAddressRowVisible();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // Row 9 holds the address label and field, with nothing in the third column.
                gridConstraints.gridx = 0;
//Label at 0,9 position
                gridConstraints.gridy = 9;
                gridConstraints.weightx = .15;
                formPanel.add( proxyAddressLabel, gridConstraints );
                gridConstraints.gridx = 1;
//Text field at 1,9 position
                gridConstraints.gridy = 9;
                gridConstraints.weightx = 1;
                formPanel.add( proxyAddressField, gridConstraints );
            }
            // Builds the compression check box, field and browse button needed by row 10.
            buildProxyAddress();
            visFlag = settings.isCompressionRowVisible();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // Row 10 holds the compression check box, its path field and its browse button.
                gridConstraints.gridx = 0;
//Check box at 0,10 position
                gridConstraints.gridy = 10;
                gridConstraints.weightx = .15;
                formPanel.add( compressionCheckBox, gridConstraints );
                gridConstraints.gridx = 1;
//Text field at 1,10 position
                gridConstraints.gridy = 10;
                gridConstraints.weightx = 1;
                formPanel.add( compressionField, gridConstraints );
                gridConstraints.gridx = 2;
                gridConstraints.gridy = 10;
                gridConstraints.weightx = .15;
                formPanel.add( compressionButton, gridConstraints );
            }
            // buildProxyFields creates the custom and anonymous login widgets and
            // buildProtocolCombo creates the transfer-type combo; the login and mode panels below
            // are assembled from them.
            buildProxyFields();
            buildProtocolCombo();
            visFlag = settings.isLoginOptionsEnabled();
        }
        // Each optional panel is filled and added to the advanced stack only when its switch is
        // on; an empty panel still exists, so later setVisible calls do not fail.
        if ( !debug )
        {
            if ( visFlag )
            {
                // buildSslPanel lays out the custom and anonymous login widgets inside anonPanel.
                buildSslPanel();
                generalSettingsPanel.add( anonPanel );
                anonPanel.setVisible( true );
            }
            visFlag = settings.isModeOptionsEnabled();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // buildEncryptionPanel puts the transfer-type label and combo into modePanel.
                buildEncryptionPanel();
                generalSettingsPanel.add( modePanel );
                modePanel.setVisible( true );
            }
            // Creates sslPanel and its two check boxes unconditionally, so the security panel
            // below and applyTitledBorders always find them.
            buildCompressionPanel();
            visFlag = settings.isSecurityOptionsEnabled();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // buildAnonymousPanel stacks the two security check boxes inside sslPanel.
                buildAnonymousPanel();
                generalSettingsPanel.add( sslPanel );
                sslPanel.setVisible( true );
            }
            // The filter panel is always built and added; updateFieldVisibility decides when it
            // shows.
            buildTransferOptionsPanel();
            generalSettingsPanel.add( filterPanel );
            visFlag = settings.isCompressionEnabled();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // buildLoginPanel creates zipCheckBox inside compressionPanel. zipCheckBox exists
                // only when compression is enabled, which is why loadSite and saveSite check the
                // same switch.
                buildLoginPanel();
                generalSettingsPanel.add( compressionPanel );
                compressionPanel.setVisible( true );
            }
            visFlag = settings.isProxyOptionsEnabled();
        }
        if ( !debug )
        {
            if ( visFlag )
            {
                // buildServerPanel creates every proxy widget. They exist only under this switch,
                // so every other method that uses them checks isProxyOptionsEnabled first.
                buildServerPanel();
                generalSettingsPanel.add( proxyPanel );
            }
            // Must follow buildServerPanel, because it attaches a listener to proxyTypeCombo when
            // proxy options are on.
            buildListenersAndTabs();
            tabbedPane = new JTabbedPane();
            tabbedPane.setForeground( settings.getForegroundColor() );
            tabbedPane.setBackground( settings.getBackgroundColor() );
            loginTab = new JPanel();
            loginTab.setBackground( settings.getBackgroundColor() );
            loginTab.setBorder( BorderFactory.createEmptyBorder( 3, 1, 1, 1 ) );
            loginTab.setLayout( new BoxLayout( loginTab, BoxLayout.Y_AXIS ) );
            // Tabs are 40 pixels shorter than the panel height; formPanel is fixed at 310 pixels
            // high at the full tab width.
            loginTab.setPreferredSize( new Dimension( tabWidth, tabHeight - 40 ) );
            formPanel.setPreferredSize( new Dimension( loginTab.getPreferredSize().width, 310 ) );
            loginTab.add( formPanel );
            bottomPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
            bottomPanel.setBackground( settings.getBackgroundColor() );
            // Check box below the form; setPasswordEnabled disables and clears the password field
            // while this box is selected.
            showPasswordCheckBox = new JCheckBox( settings.getText( labels[68] ) );
            showPasswordCheckBox.setBackground( settings.getBackgroundColor() );
            showPasswordCheckBox.addActionListener( new PasswordToggleListener( this ) );
            bottomPanel.add( showPasswordCheckBox );
            loginTab.add( bottomPanel );
            // Its visibility and initial selection come from the controller; setPasswordEnabled
            // then applies the selection to the password field.
            bottomPanel.setVisible( settings.isShowPasswordOptionVisible() );
            showPasswordCheckBox.setSelected( settings.isShowPasswordDefault() );
            setPasswordEnabled( true );
            // Filler whose height is tabHeight minus the heights of the visible form fields,
            // computed by getVisibleFieldsHeight.
            loginTab.add( Box.createRigidArea( new Dimension( tabWidth, getVisibleFieldsHeight() ) ) );
            // Clearing visFlag makes the tab index counter n start at 0, so the login tab is index
            // 0, the advanced tab 1 when present, and the upload tab takes the next index.
            visFlag = false;
        }
        int n = visFlag ? 1 : 0;
        // Tabs are added with no title and get a centred label component of labelWidth by
        // labelHeight instead, so the label keeps the controller's foreground colour.
        tabbedPane.addTab( null, loginTab );
        JLabel tabLabel = new JLabel( settings.getText( labels[67] ) );
        tabLabel.setForeground( settings.getForegroundColor() );
        tabLabel.setPreferredSize( new Dimension( labelWidth, labelHeight ) );
        tabLabel.setHorizontalAlignment( JLabel.CENTER );
        tabbedPane.setTabComponentAt( n++, tabLabel );
        generalTab = new JPanel();
        generalTab.setBackground( settings.getBackgroundColor() );
        generalTab.setBorder( BorderFactory.createEmptyBorder( 3, 1, 1, 1 ) );
        generalTab.setLayout( new BoxLayout( generalTab, BoxLayout.Y_AXIS ) );
        generalTab.setPreferredSize( new Dimension( tabWidth, tabHeight - 40 ) );
        generalTab.add( generalSettingsPanel );
        // Filler height is tabHeight minus the option panels expected for the protocol stored in
        // the controller settings.
        generalTab.add( Box.createRigidArea( new Dimension( tabWidth, getHeightForCardPanel() ) ) );
        // The advanced tab is added only when its switch is on, but its panel is built either way.
        boolean tabFlag = settings.isAdvancedTabEnabled();
        if ( !debug )
        {
            if ( tabFlag )
            {
                tabbedPane.addTab( null, generalTab );
                tabLabel = new JLabel( settings.getText( labels[71] ) );
                tabLabel.setForeground( settings.getForegroundColor() );
                tabLabel.setPreferredSize( new Dimension( labelWidth, labelHeight ) );
                tabLabel.setHorizontalAlignment( JLabel.CENTER );
                tabbedPane.setTabComponentAt( n++, tabLabel );
            }
            // The upload panel is always built, so loadSite can write its fields even when the
            // upload tab is not shown.
            buildFtpUploadPanel();
            uploadTab = new JPanel();
            uploadTab.setBackground( settings.getBackgroundColor() );
            uploadTab.setBorder( BorderFactory.createEmptyBorder( 3, 1, 1, 1 ) );
            uploadTab.setLayout( new BoxLayout( uploadTab, BoxLayout.Y_AXIS ) );
            // Fixes the tab's preferred size at its value before any content is added, so later
            // adds do not change it and getUploadPanelRemainingHeight subtracts that fixed height.
            uploadTab.setPreferredSize( uploadTab.getPreferredSize() );
            uploadTab.add( ftpUploadPanel );
            uploadTab.add( Box.createRigidArea( new Dimension( tabWidth, getUploadPanelRemainingHeight() ) ) );
            tabFlag = settings.isUploadTabEnabled();
        }
        // Uses n without incrementing it, because this is the last tab.
        if ( tabFlag )
        {
            tabbedPane.addTab( null, uploadTab );
            tabLabel = new JLabel( settings.getText( labels[69] ) );
            tabLabel.setForeground( settings.getForegroundColor() );
            tabLabel.setPreferredSize( new Dimension( labelWidth, labelHeight ) );
            tabLabel.setHorizontalAlignment( JLabel.CENTER );
            tabbedPane.setTabComponentAt( n, tabLabel );
        }
        add( tabbedPane, labels[70] );
        // Anonymous widgets start enabled or disabled from the site defaults, before
        // updateFieldVisibility may change them for the selected protocol.
        setAnonFieldsEnabled( settings.getSiteSettings().isAnonymousEnabled() );
        // Applies protocol-specific visibility for the initially selected protocol.
        // applyTitledBorders runs last because it needs every panel, including the upload and
        // security panels.
        updateFieldVisibility();
        applyTitledBorders();
    }

    private int getUploadPanelRemainingHeight()
    {
        // Height left for the upload tab's filler; for example, tabHeight 400 and a preferred
        // height of 150 give 250. The result is negative when the tab is taller than tabHeight.
        return tabHeight - uploadTab.getPreferredSize().height;
    }

    public TreeSelectionListener getTreeSelectionListener()
    {
        return treeSelectionListener;
    }

    public ToolbarStateListener getTreeNodeHandler()
    {
        return treeNodeHandler;
    }

    private void buildFtpUploadPanel()
    {
        // Builds the upload tab content: an enabling check box, then rows for the local text, the
        // local path with a browse button, the local password, the remote path with a browse
        // button, and a remember check box.
        boolean debug = FtpAppletController.debugEnabled;
        ftpUploadPanel = new JPanel();
        ftpUploadPanel.setBackground( settings.getBackgroundColor() );
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        ftpUploadPanel.setLayout( layout );
        // One listener handles the enabling check box and both browse buttons; they are told apart
        // by the action commands labels[81], labels[82] and labels[73].
        UploadOptionsListener listener = new UploadOptionsListener( this, null );
        localEnableCheckBox = new JCheckBox( settings.getText( labels[77] ) );
        localEnableCheckBox.setForeground( settings.getForegroundColor() );
        localEnableCheckBox.setBackground( settings.getBackgroundColor() );
        localEnableCheckBox.addActionListener( listener );
        localEnableCheckBox.setActionCommand( labels[81] );
        // The enabled state is chained: each label copies the check box, and each field or button
        // copies its label, so at start every row follows this initial selection.
        localEnableCheckBox.setSelected( settings.isLocalEnabledDefault() );
        constraints.insets = new Insets( 1, 1, 1, 1 );
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = .1;
        ftpUploadPanel.add( localEnableCheckBox, constraints );
        localTextLabel = new JLabel( " " + settings.getText( labels[80] ) );
        localTextLabel.setEnabled( localEnableCheckBox.isSelected() );
        localTextLabel.setForeground( settings.getForegroundColor() );
        localTextField = new JTextField();
        localTextField.setEnabled( localTextLabel.isEnabled() );
        String value = settings.getLocalTextDefault();
        if ( !debug )
        {
            // Each controller default is copied into its field only when it is non-null, which
            // leaves the field empty otherwise.
            if ( value != null )
            {
                localTextField.setText( settings.getLocalTextDefault() );
            }
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = .1;
            ftpUploadPanel.add( localTextLabel, constraints );
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.weightx = .9;
            ftpUploadPanel.add( localTextField, constraints );
            // Row 2 holds the local path label, field and browse button. The field and button are
            // created here and added once the value check below has run.
            localPathLabel = new JLabel( " " + settings.getText( labels[75] ) );
            localPathLabel.setEnabled( localEnableCheckBox.isSelected() );
            localPathLabel.setForeground( settings.getForegroundColor() );
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.weightx = .1;
            ftpUploadPanel.add( localPathLabel, constraints );
            localFileChooser = new JFileChooser();
            localFileChooser.setBackground( settings.getBackgroundColor() );
            localBrowseButton = new JButton( settings.getText( labels[79] ) );
            localBrowseButton.setForeground( settings.getHighlightColor() );
            localBrowseButton.setBackground( settings.getSelectionColor() );
            localBrowseButton.setEnabled( localPathLabel.isEnabled() );
            localBrowseButton.setActionCommand( labels[82] );
            localBrowseButton.addActionListener( listener );
            localPathField = new JTextField();
            localPathField.setEnabled( localPathLabel.isEnabled() );
            value = settings.getLocalPathDefault();
        }
        if ( !debug )
        {
            if ( value != null )
            {
                localPathField.setText( settings.getLocalPathDefault() );
            }
            // The local password label and field follow localPathLabel's enabled state, so they
            // switch with the local path row.
            localPasswordLabel = new JLabel( " " + settings.getText( labels[76] ) );
            localPasswordLabel.setEnabled( localPathLabel.isEnabled() );
            localPasswordLabel.setForeground( settings.getForegroundColor() );
            localPasswordField = new JPasswordField();
            localPasswordField.setEnabled( localPathLabel.isEnabled() );
            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.weightx = .8;
            ftpUploadPanel.add( localPathField, constraints );
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.weightx = .15;
            ftpUploadPanel.add( localBrowseButton, constraints );
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.weightx = .1;
            ftpUploadPanel.add( localPasswordLabel, constraints );
            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.weightx = .8;
            ftpUploadPanel.add( localPasswordField, constraints );
            value = settings.getLocalPasswordDefault();
        }
        if ( !debug )
        {
            if ( value != null )
            {
                localPasswordField.setText( settings.getLocalPasswordDefault() );
            }
            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.weightx = .1;
            // Spacer in the empty third column of row 3, as wide as the browse button, so the
            // column keeps the same width as in the rows with buttons.
            ftpUploadPanel.add( Box.createRigidArea( new Dimension( localBrowseButton.getPreferredSize().width, 2 ) ), constraints );
            // Row 4 holds the remote path label, field and browse button, all enabled from the
            // same check box as the local rows.
            remoteLabel = new JLabel( " " + settings.getText( labels[78] ) );
            remoteLabel.setEnabled( localEnableCheckBox.isSelected() );
            remoteLabel.setForeground( settings.getForegroundColor() );
            constraints.insets = new Insets( 1, 1, 1, 1 );
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.weightx = .1;
            ftpUploadPanel.add( remoteLabel, constraints );
            remoteFileChooser = new JFileChooser();
            remoteBrowseButton = new JButton( settings.getText( labels[72] ) );
            remoteBrowseButton.setForeground( settings.getHighlightColor() );
            remoteBrowseButton.setBackground( settings.getSelectionColor() );
            remoteBrowseButton.setEnabled( remoteLabel.isEnabled() );
            remoteBrowseButton.setActionCommand( labels[73] );
            remoteBrowseButton.addActionListener( listener );
            remotePathField = new JTextField();
            remotePathField.setEnabled( remoteLabel.isEnabled() );
            value = settings.getRemotePathDefault();
        }
        if ( value != null )
        {
            remotePathField.setText( settings.getRemotePathDefault() );
        }
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.weightx = .8;
        ftpUploadPanel.add( remotePathField, constraints );
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.weightx = .1;
        ftpUploadPanel.add( remoteBrowseButton, constraints );
        rememberCheckBox = new JCheckBox( settings.getText( labels[74] ) );
        rememberCheckBox.setBackground( settings.getBackgroundColor() );
        // The remember box is enabled from the enabling check box, and its default selection is
        // applied only while it is enabled.
        rememberCheckBox.setEnabled( localEnableCheckBox.isSelected() );
        rememberCheckBox.setForeground( settings.getForegroundColor() );
        if ( !debug )
        {
            if ( rememberCheckBox.isEnabled() )
            {
                rememberCheckBox.setSelected( settings.isRememberDefault() );
            }
            constraints.gridx = 0;
            constraints.gridy = 5;
            constraints.weightx = .1;
            ftpUploadPanel.add( rememberCheckBox, constraints );
            constraints.gridx = 1;
            constraints.gridy = 5;
            // Bottom spacer spanning two columns, as wide as the password field plus the browse
            // button, keeps the grid from collapsing when the rows above are narrow.
            constraints.gridwidth = 2;
            ftpUploadPanel.add( Box.createRigidArea( new Dimension( localPasswordField.getPreferredSize().width + localBrowseButton.getPreferredSize().width, 10 ) ), constraints );
        }
    }

    public void itemStateChanged( ItemEvent event )
    {
        // Events from autoModeCheckBox and protocolCombo both arrive here, since both register
        // this panel as their item listener.
        boolean debug = FtpAppletController.debugEnabled;
        Object source = event.getSource();
        boolean matchesType = source instanceof JCheckBox;
        if ( !debug )
        {
            if ( matchesType )
            {
                // Only a selection of autoModeCheckBox acts, writing the fixed values labels[2]
                // and labels[39] into the user and password fields; clearing the box leaves both
                // fields as they are.
                if ( !( source == autoModeCheckBox ) )
                {
                    return;
                }
                if ( !autoModeCheckBox.isSelected() )
                {
                    return;
                }
                nameField.setText( labels[2] );
                passwordField.setText( labels[39] );
                return;
            }
            matchesType = source instanceof JComboBox;
        }
        // A JComboBox fires one event for the deselected item and one for the selected item, so
        // this refresh runs twice per change; each run rebuilds the same content.
        if ( matchesType )
        {
            updateFieldVisibility();
            updateBrowseVisibility();
            // The login tab is rebuilt so its trailing filler is recomputed from the visibility
            // that updateFieldVisibility just set.
            loginTab.removeAll();
            loginTab.add( formPanel );
            loginTab.add( bottomPanel );
            loginTab.add( Box.createRigidArea( new Dimension( loginTab.getPreferredSize().width, getVisibleFieldsHeight() ) ) );
        }
    }

    private int getHeightForCardPanel()
    {
        // Expected height of the advanced tab's filler: the heights of the option panels that will
        // show for the controller's stored protocol are subtracted from tabHeight. That protocol
        // must not be null, since equals is called on it.
        boolean debug = FtpAppletController.debugEnabled;
        int usedHeight = 0;
        String selected = settings.getSettings().getProtocol();
        boolean visFlag = settings.isProxyOptionsEnabled();
        if ( debug )
        {
            return visFlag ? 1 : 0;
        }
        // The proxy panel counts whenever proxy options are on. The login panel counts only for
        // protocol token labels[40], the mode panel only for tokens labels[46], labels[49] or
        // labels[51], and the compression panel only when the protocol contains labels[93].
        if ( visFlag )
        {
            usedHeight += proxyPanel.getPreferredSize().height;
        }
        if ( settings.isLoginOptionsEnabled() && selected.equals( labels[40] ) )
        {
            usedHeight += anonPanel.getPreferredSize().height;
        }
        if ( settings.isModeOptionsEnabled()
            && ( selected.equals( labels[46] ) || selected.equals( labels[49] ) || selected.equals( labels[51] ) ) )
        {
            usedHeight += modePanel.getPreferredSize().height;
        }
        if ( settings.isCompressionEnabled() && selected.contains( labels[93] ) )
        {
            usedHeight += compressionPanel.getPreferredSize().height;
        }
        // For example, tabHeight 400 with a 120-pixel proxy panel and a 40-pixel mode panel gives
        // 240.
        return tabHeight - usedHeight;
    }

    private int getVisibleFieldsHeight()
    {
        // Adds the preferred heights of the visible column-one widgets, one per form row, plus the
        // bottom panel, then subtracts the sum from tabHeight to size the login tab's filler.
        int visLabels = 0;
        boolean flag;
        // Visibility is each widget's own flag, which updateFieldVisibility sets per protocol, so
        // hidden rows add no height.
        flag = hostField.isVisible();
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += hostField.getPreferredSize().height;
            }
            flag = nameField.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += nameField.getPreferredSize().height;
            }
            flag = passwordField.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += passwordField.getPreferredSize().height;
            }
            flag = protocolCombo.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += protocolCombo.getPreferredSize().height;
            }
            flag = transferModeCombo.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += transferModeCombo.getPreferredSize().height;
            }
            flag = intervalSpinner.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += intervalSpinner.getPreferredSize().height;
            }
            flag = retrySpinner.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
                visLabels += retrySpinner.getPreferredSize().height;
            }
            flag = keepAliveCheckBox.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
            	visLabels += keepAliveCheckBox.getPreferredSize().height;
            }
            flag = keyFileField.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
            	visLabels += keyFileField.getPreferredSize().height;
            }
            flag = proxyAddressField.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
            	visLabels += proxyAddressField.getPreferredSize().height;
            }
            flag = compressionField.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
            	visLabels += compressionField.getPreferredSize().height;
            }
            flag = bottomPanel.isVisible();
        }
        if ( !FtpAppletController.debugEnabled )
        {
            if ( flag )
            {
            	visLabels += bottomPanel.getPreferredSize().height;
            }
            // For example, five visible 22-pixel rows and a 50-pixel bottom panel with tabHeight
            // 400 leave 400 - 160 = 240.
            visLabels = tabHeight - visLabels;
            return visLabels;
        }
        return flag ? 1 : 0;
    }

    private void buildProxyFields()
    {
        // Builds the custom and anonymous login widgets, which buildSslPanel later arranges and
        // loadSiteAuth and saveSite read and write.
        anonUserField = new JTextField();
        anonPasswordField = new JPasswordField();
        anonUserLabel = new JLabel( settings.getText( labels[58] ) );
        anonUserLabel.setForeground( settings.getForegroundColor() );
        anonPasswordLabel = new JLabel( settings.getText( labels[59] ) );
        anonPasswordLabel.setForeground( settings.getForegroundColor() );
        anonButton = new JButton( settings.getText( labels[6] ) );
        anonButton.setForeground( settings.getHighlightColor() );
        anonButton.setBackground( settings.getSelectionColor() );
        // The button next to the anonymous user field gets its own listener, and only anonCheckBox
        // gets the toggle listener; the custom and anonymous check boxes have no listener here.
        anonButton.addActionListener( new AnonymousUserButtonListener( this ) );
        AnonymousToggleListener toggleListener = new AnonymousToggleListener( this, null );
        customCheckBox = new JCheckBox( settings.getText( labels[61] ) );
        customCheckBox.setBackground( settings.getBackgroundColor() );
        customCheckBox.setForeground( settings.getForegroundColor() );
        anonCheckBox = new JCheckBox( settings.getText( labels[62] ) );
        anonCheckBox.setBackground( settings.getBackgroundColor() );
        anonCheckBox.setForeground( settings.getForegroundColor() );
        anonymousCheckBox = new JCheckBox( settings.getText( labels[60] ) );
        anonymousCheckBox.setBackground( settings.getBackgroundColor() );
        anonymousCheckBox.setForeground( settings.getForegroundColor() );
        anonCheckBox.addActionListener( toggleListener );
        // Both fields are fixed at 180 by 22 pixels, and the password label takes the user label's
        // width, so the two FlowLayout rows line up.
        anonUserField.setPreferredSize( new Dimension( 180, 22 ) );
        anonPasswordField.setPreferredSize( new Dimension( 180, 22 ) );
        anonPasswordLabel.setPreferredSize( new Dimension( anonUserLabel.getPreferredSize().width, anonPasswordLabel.getPreferredSize().height ) );
        // Starts with the boxes cleared, the fields empty and all five widgets disabled, until
        // loadSiteAuth or updateFieldVisibility enables them for the one protocol that uses them.
        clearAuthFields();
        setAuthEnabled( false );
    }

    private void setAnonFieldsEnabled( boolean flag )
    {
        // Toggles only the anonymous user and password fields and their button, leaving both check
        // boxes alone.
        anonButton.setEnabled( flag );
        anonUserField.setEnabled( flag );
        anonPasswordField.setEnabled( flag );
    }

    private void buildProtocolCombo()
    {
        // Three transfer-type choices; saveSite maps each of labels[54], labels[56] and labels[53]
        // to its own combination of channel and data mode flags.
        transferTypeCombo = new JComboBox<>( new String[]{ labels[54], labels[56], labels[53] } );
        transferTypeLabel = new JLabel( settings.getText( labels[55] ) );
        transferTypeLabel.setForeground( settings.getForegroundColor() );
        transferTypeLabel.setBackground( settings.getBackgroundColor() );
    }

    private void buildCompressionPanel()
    {
        // Creates the security panel and its two check boxes, whether or not security options are
        // on, so other methods can always reach sslPanel.
        sslPanel = new JPanel();
        sslPanel.setBackground( settings.getBackgroundColor() );
        sslCheckBox = new JCheckBox( settings.getText( labels[90] ) );
        sslCheckBox.setBackground( settings.getBackgroundColor() );
        sslCheckBox.setForeground( settings.getForegroundColor() );
        tlsCheckBox = new JCheckBox( settings.getText( labels[91] ) );
        tlsCheckBox.setBackground( settings.getBackgroundColor() );
        tlsCheckBox.setForeground( settings.getForegroundColor() );
    }

    private void buildEncryptionPanel()
    {
        // One row: the transfer-type label at weight 0.14 and the combo at 0.86.
        modePanel.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = .14;
        constraints.gridx = 0;
        constraints.gridy = 0;
        modePanel.add( transferTypeLabel, constraints );
        constraints.weightx = .86;
        constraints.gridx = 1;
        constraints.gridy = 0;
        modePanel.add( transferTypeCombo, constraints );
    }

    private void buildAnonymousPanel()
    {
        // The two security check boxes are stacked in rows 0 and 1, each spanning the full width.
        sslPanel.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        sslPanel.add( sslCheckBox, constraints );
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 1;
        sslPanel.add( tlsCheckBox, constraints );
    }

    private void buildLoginPanel()
    {
        // zipCheckBox is created here, so it exists only when buildLayout calls this method under
        // the compression switch.
        compressionPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        compressionPanel.setBackground( settings.getBackgroundColor() );
        zipCheckBox = new JCheckBox( settings.getText( labels[64] ) );
        zipCheckBox.setBackground( settings.getBackgroundColor() );
        compressionPanel.add( zipCheckBox );
    }

    private void buildSslPanel()
    {
        // Row 0 holds the custom and anonymous check boxes side by side, row 1 holds anonCheckBox
        // across both columns, and rows 2 and 3 hold the user and password sub-rows.
        anonPanel.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = .5;
        constraints.gridx = 0;
        constraints.gridy = 0;
        anonPanel.add( customCheckBox, constraints );
        constraints.weightx = .5;
        constraints.gridx = 1;
        constraints.gridy = 0;
        anonPanel.add( anonymousCheckBox, constraints );
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 1;
        // gridwidth stays at 2 for every later row because the constraints object is reused.
        constraints.gridwidth = 2;
        anonPanel.add( anonCheckBox, constraints );
        JPanel userRow = new JPanel();
        userRow.setBackground( settings.getBackgroundColor() );
        userRow.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        userRow.setOpaque( true );
        userRow.add( anonUserLabel );
        userRow.add( anonUserField );
        userRow.add( anonButton );
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        anonPanel.add( userRow, constraints );
        JPanel passwordRow = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        passwordRow.setBackground( settings.getBackgroundColor() );
        passwordRow.setOpaque( true );
        passwordRow.add( anonPasswordLabel );
        passwordRow.add( anonPasswordField );
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 3;
        anonPanel.add( passwordRow, constraints );
    }

    private void buildServerPanel()
    {
        // Proxy rows run from gridy 1 to 5: host with port, type, user, password, and the auth
        // field that updateProxyVisibility may hide.
        proxyPanel.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = .12;
        constraints.gridx = 0;
        constraints.gridy = 1;
        proxyHostLabel = new JLabel( settings.getText( labels[87] ) );
        proxyHostLabel.setForeground( settings.getForegroundColor() );
        proxyPanel.add( proxyHostLabel, constraints );
        constraints.weightx = .53;
        constraints.gridx = 1;
        constraints.gridy = 1;
        proxyHostField = new ClipboardTextField( site.getProxyHost(), settings );
        // Host and port start from the site defaults and are enabled only when the site has a
        // proxy enabled; updateProxyFieldState at the end resets both from the selected type.
        proxyHostField.setEnabled( site.isProxyEnabled() );
        proxyPanel.add( proxyHostField, constraints );
        constraints.weightx = .35;
        constraints.gridx = 2;
        constraints.gridy = 1;
        proxyPortField = new JTextField( site.getProxyPort() + "", 4 );
        proxyPortField.setEnabled( site.isProxyEnabled() );
        proxyPanel.add( proxyPortField, constraints );
        proxyPortLabel = new JLabel( settings.getText( labels[85] ) );
        proxyPortLabel.setForeground( settings.getForegroundColor() );
        constraints.weightx = .15;
        constraints.gridx = 0;
        constraints.gridy = 2;
        proxyPanel.add( proxyPortLabel, constraints );
        // labels[4] is the choice that updateProxyFieldState, loadSiteProxy and saveSite treat as
        // no proxy.
        String[] proxyTypes = { labels[4], labels[89], labels[84] };
        proxyTypeCombo = new JComboBox<>( proxyTypes );
        String proxyType = site.getProxyType();
        if ( !FtpAppletController.debugEnabled )
        {
            // The site's stored type is preselected only when it is not empty. A value not among
            // the three items leaves the first item selected, because setSelectedItem ignores
            // unknown items on a non-editable combo.
            if ( proxyType != null && !proxyType.equals( "" ) )
            {
                proxyTypeCombo.setSelectedItem( proxyType );
            }
            constraints.weightx = .85;
            constraints.gridx = 1;
            constraints.gridy = 2;
            proxyPanel.add( proxyTypeCombo, constraints );
            proxyUserLabel = new JLabel( settings.getText( labels[88] ) );
            proxyUserLabel.setForeground( settings.getForegroundColor() );
            constraints.weightx = .15;
            constraints.gridx = 0;
            constraints.gridy = 3;
            proxyPanel.add( proxyUserLabel, constraints );
            // User and password start empty; updateProxyFieldState fills them from the site
            // defaults when the selected type allows it.
            proxyUserField = new ClipboardTextField( "", settings );
            constraints.weightx = .85;
            constraints.gridx = 1;
            constraints.gridy = 3;
            proxyPanel.add( proxyUserField, constraints );
            proxyPasswordLabel = new JLabel( settings.getText( labels[83] ) );
            proxyPasswordLabel.setForeground( settings.getForegroundColor() );
            constraints.weightx = .15;
            constraints.gridx = 0;
            constraints.gridy = 4;
            proxyPanel.add( proxyPasswordLabel, constraints );
            proxyPasswordField = new ClipboardPasswordField( "", settings );
            constraints.weightx = .85;
            constraints.gridx = 1;
            constraints.gridy = 4;
            proxyPanel.add( proxyPasswordField, constraints );
            proxyAuthLabel = new JLabel( settings.getText( labels[86] ) );
            proxyAuthLabel.setForeground( settings.getForegroundColor() );
            constraints.weightx = .15;
            constraints.gridx = 0;
            constraints.gridy = 5;
            proxyPanel.add( proxyAuthLabel, constraints );
            proxyAuthField = new JTextField();
            constraints.weightx = .85;
            constraints.gridx = 1;
            constraints.gridy = 5;
            proxyPanel.add( proxyAuthField, constraints );
            // Must run after every proxy field exists, since it enables, disables, fills or clears
            // all of them.
            updateProxyFieldState();
        }
    }

    private void updateProxyVisibility()
    {
        // Shows the proxy auth row only for the protocol labels[8] and labels[9]; with proxy
        // options off the auth widgets do not exist, so it returns at once.
        boolean debug = FtpAppletController.debugEnabled;
        boolean showAuth = settings.isProxyOptionsEnabled();
        if ( !debug )
        {
            if ( !showAuth )
            {
                return;
            }
            // Trace: labels[8] sets showAuth and reaches the show step; labels[9] fails this test
            // but passes the next one and also reaches it; any other label hides both widgets and
            // returns.
            showAuth = protocolCombo.getSelectedItem().equals( labels[8] );
        }
        if ( !showAuth )
        {
            if ( debug )
            {
                proxyAuthField.setVisible( false );
                return;
            }
            if ( !protocolCombo.getSelectedItem().equals( labels[9] ) )
            {
                proxyAuthLabel.setVisible( false );
                proxyAuthField.setVisible( false );
                return;
            }
        }
        proxyAuthLabel.setVisible( true );
        proxyAuthField.setVisible( true );
        if ( !debug )
        {
            return;
        }
        proxyAuthLabel.setVisible( false );
        proxyAuthField.setVisible( false );
    }

    private void buildListenersAndTabs()
    {
        // Both tree listeners are created for every configuration and handed out through the
        // public getters.
        treeSelectionListener = new SiteTreeSelectionListener( this );
        treeNodeHandler = new SiteNodeHandler( this );
        if ( !FtpAppletController.debugEnabled )
        {
            // proxyTypeCombo exists only when buildServerPanel ran under the same switch, so the
            // item listener is attached only then.
            if ( !settings.isProxyOptionsEnabled() )
            {
                return;
            }
        }
        proxyTypeCombo.addItemListener( new ProxyTypeItemListener( this ) );
    }

    private void buildProxyAddress()
    {
        // The compression check box, field and button all start from the controller's compression
        // default, and the path comes from the controller's stored settings.
        compressionCheckBox = new JCheckBox( settings.getText( labels[7] ), settings.isCompressionDefault() );
        compressionCheckBox.setBackground( settings.getBackgroundColor() );
        compressionCheckBox.setForeground( settings.getForegroundColor() );
        // The check box and the browse button get separate listeners.
        compressionCheckBox.addActionListener( new EnableToggleListener( this ) );
        compressionField = new JTextField();
        compressionButton = new JButton( settings.getText( labels[6] ) );
        compressionButton.setForeground( settings.getHighlightColor() );
        compressionButton.setBackground( settings.getSelectionColor() );
        compressionField.setEnabled( settings.isCompressionDefault() );
        compressionButton.setEnabled( settings.isCompressionDefault() );
        compressionField.setText( settings.getSettings().getCompressionPath() );
        compressionButton.addActionListener( new BrowseActionListener( this ) );
    }

    private void buildKeyField()
    {
        // Label for the address row 9; the field is built by buildKeyBrowse.
        proxyAddressLabel = new JLabel( settings.getText( labels[65] ) );
        proxyAddressLabel.setForeground( settings.getForegroundColor() );
    }

    private void buildKeyBrowse()
    {
        // Address field prefilled from the site defaults; loadSite and saveSite touch it only when
        // the address row is shown.
        proxyAddressField = new JTextField( site.getProxyAddress() );
    }

    private void buildFontCheckBox()
    {
        // Label of the key-file row 8.
        keyLabel = new JLabel( settings.getText( labels[5] ) );
        keyLabel.setForeground( settings.getForegroundColor() );
    }

    private void buildListeners()
    {
        // Key-file field prefilled from the site defaults, and its browse button with the file
        // chooser listener.
        keyFileField = new JTextField( site.getKeyFile() );
        keyBrowseButton = new JButton( settings.getText( labels[3] ) );
        keyBrowseButton.setForeground( settings.getHighlightColor() );
        keyBrowseButton.setBackground( settings.getSelectionColor() );
        keyBrowseButton.addActionListener( new FileChooserActionListener( this ) );
    }

    private void buildPasswordLabel()
    {
        // pathLabel sits in row 2 beside the password field and shares its visibility switch;
        // updateFieldVisibility rewrites its text.
        pathLabel = new JLabel( settings.getText( labels[37] ) );
        pathLabel.setForeground( settings.getForegroundColor() );
        pathLabel.setVisible( settings.isPasswordVisible() );
    }

    private void buildPasswordField()
    {
        // Prefilled with the site password; the field echoes '*' for every character.
        passwordField = new ClipboardPasswordField( site.getPassword(), settings );
        passwordField.setEchoChar( '*' );
        passwordField.setVisible( settings.isPasswordVisible() );
    }

    private void buildEncryptCheckBox()
    {
        // Initial selection comes from the site; enabling and visibility come from separate
        // controller switches, which updateFieldVisibility reapplies per protocol.
        encryptCheckBox = new JCheckBox( settings.getText( labels[63] ), site.isEncrypt() );
        encryptCheckBox.setBackground( settings.getBackgroundColor() );
        encryptCheckBox.setForeground( settings.getForegroundColor() );
        // Font family labels[0] at 10 points plain, the same font as autoModeCheckBox.
        encryptCheckBox.setFont( new Font( labels[0], Font.PLAIN, 10 ) );
        encryptCheckBox.setEnabled( settings.isEncryptEditable() );
        encryptCheckBox.setVisible( settings.isEncryptVisible() );
    }

    private void buildPathLabel()
    {
        // Label of the user row, relabelled by updateFieldVisibility for the labels[8] and
        // labels[9] protocols.
        nameLabel = new JLabel( settings.getText( labels[34] ) );
        nameLabel.setForeground( settings.getForegroundColor() );
        nameLabel.setVisible( settings.isUserVisible() );
    }

    private void buildNameField()
    {
        // Shows the site user, followed by the account when the account is not empty.
        nameField = new ClipboardTextField( site.getUser() + ( site.getAccount().equals( "" ) ? "" : "" + site.getAccount() ), settings );
        nameField.setVisible( settings.isUserVisible() );
        nameField.addFocusListener( new PlaceholderFocusListener( this ) );
    }

    private void buildActiveCheckBox()
    {
        autoModeCheckBox = new JCheckBox( settings.getText( labels[1] ) );
        autoModeCheckBox.setBackground( settings.getBackgroundColor() );
        autoModeCheckBox.setForeground( settings.getForegroundColor() );
        autoModeCheckBox.setFont( new Font( labels[0], Font.PLAIN, 10 ) );
        if ( !FtpAppletController.debugEnabled )
        {
            // Preselected when the site user matches labels[2] ignoring case, which is the same
            // value itemStateChanged writes into the user field.
            if ( site.getUser() != null && site.getUser().equalsIgnoreCase( labels[2] ) )
            {
                autoModeCheckBox.setSelected( true );
            }
            // The listener is added after the initial selection, so constructing the panel does
            // not fire itemStateChanged and overwrite the prefilled user and password.
            autoModeCheckBox.addItemListener( this );
            autoModeCheckBox.setEnabled( settings.isAutoModeEditable() );
        }
        autoModeCheckBox.setVisible( settings.isAutoModeVisible() );
    }

    private void buildPathField()
    {
        // Four-column port field holding the site port as a decimal string; its enabling follows
        // the host-editable switch, not a port switch.
        portField = new JTextField( site.getPort() + "", 4 );
        portField.setEnabled( settings.isHostEditable() );
        portField.setVisible( settings.isPortVisible() );
    }

    private void buildHostnameLabel()
    {
        // The host label is greyed out together with the field when the host is not editable.
        hostLabel = new JLabel( settings.getText( labels[52] ) );
        hostLabel.setForeground( settings.getForegroundColor() );
        hostLabel.setVisible( settings.isHostVisible() );
        hostLabel.setEnabled( settings.isHostEditable() );
    }

    private void buildHostnameField()
    {
        hostField = new ClipboardTextField( site.getHost(), settings );
        hostField.setEnabled( settings.isHostEditable() );
        hostField.setVisible( settings.isHostVisible() );
    }

    private void buildTimeoutField()
    {
        // Label of row 4 beside transferModeCombo, shown under the transfer-options switch like
        // the rest of rows 4 to 7.
        timeoutLabel = new JLabel( settings.getText( labels[57] ) );
        timeoutLabel.setForeground( settings.getForegroundColor() );
        timeoutLabel.setVisible( settings.isTransferOptionsVisible() );
    }

    private void buildPortField()
    {
        intervalLabel = new JLabel( settings.getText( labels[97] ) );
        intervalLabel.setForeground( settings.getForegroundColor() );
        intervalLabel.setVisible( settings.isTransferOptionsVisible() );
        // Spinners run from 1 to 100000000 in steps of 10 and show seconds; for example, a default
        // of 30000 ms appears as 30.
        intervalSpinner = new LongSpinner( 1L, 100000000L, 10L );
        intervalSpinner.setVisible( settings.isTransferOptionsVisible() );
        intervalSpinner.setLongValue( settings.getIntervalDefault() / MILLIS_PER_SECOND );
        intervalUnitLabel = new JLabel( settings.getText( labels[94] ) );
        intervalUnitLabel.setForeground( settings.getForegroundColor() );
        intervalUnitLabel.setVisible( settings.isTransferOptionsVisible() );
        secondsLabel = new JLabel( settings.getText( labels[95] ) );
        secondsLabel.setForeground( settings.getForegroundColor() );
        secondsLabel.setVisible( settings.isTransferOptionsVisible() );
        retrySpinner = new LongSpinner( 1L, 100000000L, 10L );
        retrySpinner.setVisible( settings.isTransferOptionsVisible() );
        retrySpinner.setLongValue( settings.getRetryDefault() / MILLIS_PER_SECOND );
        retryUnitLabel = new JLabel( settings.getText( labels[96] ) );
        retryUnitLabel.setForeground( settings.getForegroundColor() );
        retryUnitLabel.setVisible( settings.isTransferOptionsVisible() );
        // Keep-alive box preselected from the controller default.
        keepAliveCheckBox = new JCheckBox( settings.getText( labels[98] ) );
        keepAliveCheckBox.setBackground( settings.getBackgroundColor() );
        keepAliveCheckBox.setForeground( settings.getForegroundColor() );
        keepAliveCheckBox.setVisible( settings.isTransferOptionsVisible() );
        keepAliveCheckBox.setSelected( settings.isKeepAliveDefault() );
    }

    private void buildTransferOptionsPanel()
    {
        // Filter panel rows: row 0 holds the enabling check box across three columns, row 1 the
        // filter label and text field, and row 2 the size label, spinner and unit label.
        filterPanel = new JPanel();
        filterPanel.setBackground( settings.getBackgroundColor() );
        filterPanel.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        filterCheckBox = new JCheckBox( settings.getText( labels[42] ) );
        filterCheckBox.setBackground( settings.getBackgroundColor() );
        JPanel checkBoxRow = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        checkBoxRow.setBackground( settings.getBackgroundColor() );
        checkBoxRow.add( filterCheckBox );
        // The toggle listener is attached to the enabling check box only.
        filterCheckBox.addActionListener( new FilterToggleListener( this ) );
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridwidth = 3;
        filterPanel.add( checkBoxRow, constraints );
        filtersField = new JTextField();
        filtersLabel = new JLabel( settings.getText( labels[41] ) );
        filtersLabel.setBackground( settings.getBackgroundColor() );
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = .1;
        filterPanel.add( filtersLabel, constraints );
        maxSizeLabel = new JLabel( settings.getText( labels[43] ) );
        maxSizeLabel.setBackground( settings.getBackgroundColor() );
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = .9;
        constraints.gridwidth = 2;
        filterPanel.add( filtersField, constraints );
        // Controller filters are joined into one text by CsvUtil.join; saveSite stores the text
        // back as it is.
        filtersField.setText( CsvUtil.join( settings.getFilters() ) );
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = .1;
        // gridwidth is reset to 1 here, after row 1 set it to 2, because the constraints object
        // carries the value over.
        constraints.gridwidth = 1;
        filterPanel.add( maxSizeLabel, constraints );
        // The maximum size is unbounded above, and getMaxSize on the controller must not be null,
        // since longValue is called on it.
        maxSizeSpinner = new LongSpinner( 0L, Long.MAX_VALUE, 1L );
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = .45;
        filterPanel.add( maxSizeSpinner, constraints );
        maxSizeSpinner.setLongValue( settings.getMaxSize().longValue() );
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.weightx = .45;
        JLabel unitLabel = new JLabel( settings.getText( labels[44] ) );
        filterPanel.add( unitLabel, constraints );
    }

    private void buildTypeLabel()
    {
        if ( !FtpAppletController.debugEnabled )
        {
            // Label of the protocol row.
            modeLabel = new JLabel( settings.getText( labels[66] ) );
        }
        modeLabel.setForeground( settings.getForegroundColor() );
    }

    private Vector<String[]> parseFileTypeTokens()
    {
        // Turns the controller's protocol list into label and token pairs, in list order, for
        // buildModeCombo.
        boolean debug = FtpAppletController.debugEnabled;
        Vector<String[]> vector = new Vector<>();
        StringTokenizer tokenizer = new StringTokenizer( settings.getProtocols(), "" );
        while ( tokenizer.hasMoreElements() )
        {
            String token = tokenizer.nextToken();
            if ( debug )
            {
                break;
            }
            // Eight tokens are recognized, each paired with a fixed display label; unknown tokens
            // are dropped and repeated tokens produce repeated pairs.
            if ( token.equals( labels[46] ) )
            {
                vector.add( new String[]{ labels[32], token } );
            } else if ( token.equals( labels[40] ) )
            {
                vector.add( new String[]{ labels[36], token } );
            } else if ( token.equals( labels[49] ) )
            {
                vector.add( new String[]{ labels[28], token } );
            } else if ( token.equals( labels[51] ) )
            {
                vector.add( new String[]{ labels[31], token } );
            } else if ( token.equals( labels[47] ) )
            {
                vector.add( new String[]{ labels[23], token } );
            } else if ( token.equals( labels[45] ) )
            {
                vector.add( new String[]{ labels[35], token } );
            } else if ( token.equals( labels[48] ) )
            {
                vector.add( new String[]{ labels[8], token } );
            } else if ( token.equals( labels[50] ) )
            {
                vector.add( new String[]{ labels[9], token } );
            }
        }
        return vector;
    }

    private void buildModeCombo()
    {
        // Fills labelToValue and the combo items from the parsed pairs; a repeated label simply
        // maps to the same token again.
        boolean debug = FtpAppletController.debugEnabled;
        Vector<String[]> protocols = parseFileTypeTokens();
        Vector<String> protocolLabels = new Vector<>();
        for ( int i = 0; i < protocols.size(); i++ )
        {
            String[] entry = protocols.get( i );
            labelToValue.put( entry[0], entry[1] );
            protocolLabels.add( entry[0] );
            if ( debug )
            {
                modeLabel.setVisible( settings.isProtocolVisible() );
                return;
            }
        }
        // With transfer options hidden, the labels[35] item is removed (the first occurrence
        // only), so that protocol cannot be chosen.
        boolean show = settings.isTransferOptionsVisible();
        if ( !debug )
        {
            if ( !show )
            {
                protocolLabels.remove( labels[35] );
            }
        }
        // At least one recognized protocol is needed, since updateFieldVisibility calls toString
        // on the selected item.
        protocolCombo = new JComboBox<>( protocolLabels.toArray() );
        protocolCombo.setVisible( settings.isProtocolVisible() );
        // The combo reports changes to itemStateChanged, which refreshes the field layout.
        protocolCombo.addItemListener( this );
        protocolCombo.setEnabled( settings.isProtocolEditable() );
        modeLabel.setEnabled( settings.isProtocolEditable() );
        modeLabel.setVisible( settings.isProtocolVisible() );
    }

    private void applyTitledBorders()
    {
        // Every title but the security panel's goes through settings.getText; the security panel
        // uses labels[15] directly.
        TitledBorder bottomBorder = BorderFactory.createTitledBorder( settings.getText( labels[18] ) );
        bottomBorder.setTitleColor( settings.getForegroundColor() );
        bottomPanel.setBorder( bottomBorder );
        TitledBorder formBorder = BorderFactory.createTitledBorder( settings.getText( labels[17] ) );
        formBorder.setTitleColor( settings.getForegroundColor() );
        formPanel.setBorder( formBorder );
        TitledBorder anonBorder = BorderFactory.createTitledBorder( settings.getText( labels[12] ) );
        anonBorder.setTitleColor( settings.getForegroundColor() );
        anonPanel.setBorder( anonBorder );
        TitledBorder modeBorder = BorderFactory.createTitledBorder( settings.getText( labels[16] ) );
        modeBorder.setTitleColor( settings.getForegroundColor() );
        modePanel.setBorder( modeBorder );
        TitledBorder proxyBorder = BorderFactory.createTitledBorder( settings.getText( labels[14] ) );
        proxyBorder.setTitleColor( settings.getForegroundColor() );
        proxyPanel.setBorder( proxyBorder );
        TitledBorder compressionBorder = BorderFactory.createTitledBorder( settings.getText( labels[13] ) );
        compressionBorder.setTitleColor( settings.getForegroundColor() );
        compressionPanel.setBorder( compressionBorder );
        TitledBorder sslBorder = BorderFactory.createTitledBorder( labels[15] );
        sslBorder.setTitleColor( settings.getForegroundColor() );
        sslPanel.setBorder( sslBorder );
        TitledBorder uploadBorder = BorderFactory.createTitledBorder( settings.getText( labels[10] ) );
        uploadBorder.setTitleColor( settings.getForegroundColor() );
        ftpUploadPanel.setBorder( uploadBorder );
        TitledBorder filterBorder = BorderFactory.createTitledBorder( settings.getText( labels[11] ) );
        filterBorder.setTitleColor( settings.getForegroundColor() );
        filterPanel.setBorder( filterBorder );
    }

    private void updateProxyFieldState()
    {
        // Enables or disables the proxy fields to match the proxy type combo, and records the
        // result on selectedSite.
        boolean debug = FtpAppletController.debugEnabled;
        boolean proceed = proxyTypeCombo.getSelectedItem().equals( labels[4] );
        if ( !debug )
        {
            // With labels[4] selected, all five fields are disabled and emptied and the edited
            // node is marked as having no proxy.
            if ( proceed )
            {
                proxyHostField.setEnabled( false );
                proxyPortField.setEnabled( false );
                proxyUserField.setEnabled( false );
                proxyPasswordField.setEnabled( false );
                proxyAuthField.setEnabled( false );
                clearProxyFields();
                if ( selectedSite == null )
                {
                    return;
                }
                selectedSite.setProxyEnabled( false );
                return;
            }
            // Any other type enables all five fields.
            proxyHostField.setEnabled( true );
            proxyPortField.setEnabled( true );
            proxyUserField.setEnabled( true );
            proxyPasswordField.setEnabled( true );
            proxyAuthField.setEnabled( true );
            proceed = settings.isProxyOptionsEnabled();
        }
        if ( !proceed )
        {
            return;
        }
        String proxyType = (String) proxyTypeCombo.getSelectedItem();
        if ( !debug )
        {
            // Only the stored proxy type is filled in from the site settings
            if ( site.getProxyType() != null )
            {
                // For example, if the site stores type labels[89] and the user picks labels[84],
                // the fields stay as typed; picking labels[89] again refills them.
                if ( !site.getProxyType().equals( "" ) && !proxyType.equals( site.getProxyType() ) )
                {
                    return;
                }
            }
            // Values come from the site defaults, not from selectedSite.
            proxyHostField.setText( site.getProxyHost() );
            proxyPortField.setText( Integer.toString( site.getProxyPort() ) );
            proxyUserField.setText( site.getProxyUser() );
            proxyPasswordField.setText( site.getProxyPassword() );
            proxyAuthField.setText( site.getProxyAuth() );
            if ( selectedSite == null )
            {
                return;
            }
        }
        // Marks the edited node as using a proxy whenever a type other than labels[4] is chosen.
        selectedSite.setProxyEnabled( true );
    }

    private void selectProxyByName( String profileName )
    {
        // Reverse lookup: finds the display label whose token equals the given protocol token and
        // selects it. With no match the combo stays as it is, and a null token matches nothing.
        boolean debug = FtpAppletController.debugEnabled;
        Enumeration enumeration = labelToValue.keys();
        while ( enumeration.hasMoreElements() )
        {
            String key = (String) enumeration.nextElement();
            String value = (String) labelToValue.get( key );
            if ( debug )
            {
                break;
            }
            if ( value.equals( profileName ) )
            {
                protocolCombo.setSelectedItem( key );
                // Called explicitly because setSelectedItem fires no event when the label is
                // already selected, yet the fields must still be refreshed.
                updateFieldVisibility();
                return;
            }
        }
    }

    private void buildIntervalFields()
    {
        boolean debug = FtpAppletController.debugEnabled;
        // Lists every SiteTransferMode value and draws them with TransferModeRenderer.
        transferModeCombo = new JComboBox<>( SiteTransferMode.all() );
        transferModeCombo.setRenderer( new TransferModeRenderer( this, null ) );
        transferModeCombo.setVisible( settings.isTransferOptionsVisible() );
        transferModeCombo.setEnabled( settings.isTransferModeEditable() );
        String mode = settings.getTransferModeDefault();
        // Maps the controller's default mode string to a constant: labels[20] gives a, labels[21]
        // gives c and labels[19] gives b; any other string keeps the first item. The default must
        // not be null, since equals is called on it.
        boolean matches = mode.equals( labels[20] );
        if ( !debug )
        {
            if ( matches )
            {
                transferModeCombo.setSelectedItem( SiteTransferMode.a );
                return;
            }
            matches = mode.equals( labels[21] );
            if ( matches )
            {
                transferModeCombo.setSelectedItem( SiteTransferMode.c );
                return;
            }
            matches = mode.equals( labels[19] );
        }
        if ( matches )
        {
            transferModeCombo.setSelectedItem( SiteTransferMode.b );
        }
    }

    private void updateFieldVisibility()
    {
        // With the debug flag set, a shorter path runs that hides the transfer rows for labels[35]
        // and resets the auth widgets.
        if ( FtpAppletController.debugEnabled )
        {
            boolean keepAuth;
            if ( protocolCombo.getSelectedItem().toString().contains( labels[35] ) )
            {
                portField.setVisible( false );
                autoModeCheckBox.setVisible( false );
                encryptCheckBox.setVisible( false );
                hostLabel.setVisible( false );
                hostField.setVisible( false );
                transferModeCombo.setVisible( false );
                timeoutLabel.setVisible( false );
                intervalLabel.setVisible( false );
                intervalSpinner.setVisible( false );
                intervalUnitLabel.setVisible( false );
                secondsLabel.setVisible( false );
                retrySpinner.setVisible( false );
                retryUnitLabel.setVisible( false );
                keepAliveCheckBox.setVisible( false );
                compressionPanel.setVisible( true );
                sslPanel.setVisible( false );
                filterPanel.setVisible( false );
                nameLabel.setText( settings.getResources().getString( labels[22] ) );
                pathLabel.setText( settings.getResources().getString( labels[30] ) );
                keepAuth = isSpecialPath();
            } else
            {
                keepAuth = protocolCombo.getSelectedItem().equals( labels[9] );
            }
            if ( !keepAuth )
            {
                modePanel.setVisible( false );
                setAuthEnabled( false );
            }
            clearAuthFields();
            return;
        }
        // A host starting with labels[33] or labels[38] is flagged; labels[33] is tested first and
        // drops 8 characters, otherwise labels[38] drops 7, and the stripping happens only in the
        // branches below that use hasPrefix.
        String text = hostField.getText();
        boolean hasPrefix = false;
        int prefixLength = 0;
        if ( text.startsWith( labels[38] ) || text.startsWith( labels[33] ) )
        {
            hasPrefix = true;
        }
        if ( text.startsWith( labels[33] ) )
        {
            prefixLength = 8;
        } else if ( text.startsWith( labels[38] ) )
        {
            prefixLength = 7;
        }
        // User and password labels return to their normal texts first, so only the labels[8] and
        // labels[9] branch below leaves them relabelled.
        nameLabel.setText( settings.getResources().getString( labels[34] ) );
        pathLabel.setText( settings.getResources().getString( labels[37] ) );
        updateProxyVisibility();
        boolean showModePanel = false;
        // The labels[35] protocol shows the transfer rows and the filter panel, hides the security
        // panel, encryption and auto mode, and uses port labels[25].
        if ( protocolCombo.getSelectedItem().toString().contains( labels[35] ) )
        {
            // isSpecialPath is true only while the port shows one of the four protocol default
            // ports, so switching protocol swaps a default port but keeps one the user typed.
            if ( isSpecialPath() )
            {
                portField.setText( labels[25] );
            }
            hostLabel.setVisible( settings.isHostVisible() );
            hostField.setVisible( settings.isHostVisible() );
            portField.setVisible( settings.isPortVisible() );
            sslPanel.setVisible( false );
            portField.setEnabled( true );
            encryptCheckBox.setVisible( false );
            autoModeCheckBox.setVisible( false );
            transferModeCombo.setEnabled( true );
            transferModeCombo.setVisible( true );
            timeoutLabel.setVisible( true );
            intervalLabel.setVisible( true );
            intervalSpinner.setVisible( true );
            intervalUnitLabel.setVisible( true );
            secondsLabel.setVisible( true );
            retrySpinner.setVisible( true );
            retryUnitLabel.setVisible( true );
            keepAliveCheckBox.setVisible( true );
            compressionPanel.setVisible( false );
            filterPanel.setVisible( true );
            if ( hasPrefix )
            {
                hostField.setText( text.substring( prefixLength ) );
            }
        } else if ( protocolCombo.getSelectedItem().equals( labels[36] ) )
        {
            if ( isSpecialPath() )
            {
                portField.setText( labels[29] );
            }
            hostLabel.setVisible( settings.isHostVisible() );
            hostField.setVisible( settings.isHostVisible() );
            portField.setVisible( settings.isPortVisible() );
            sslPanel.setVisible( false );
            portField.setEnabled( true );
            encryptCheckBox.setVisible( false );
            autoModeCheckBox.setVisible( false );
            transferModeCombo.setEnabled( false );
            transferModeCombo.setVisible( false );
            timeoutLabel.setVisible( false );
            intervalLabel.setVisible( false );
            intervalSpinner.setVisible( false );
            intervalUnitLabel.setVisible( false );
            secondsLabel.setVisible( false );
            retrySpinner.setVisible( false );
            retryUnitLabel.setVisible( false );
            keepAliveCheckBox.setVisible( false );
            compressionPanel.setVisible( false );
            filterPanel.setVisible( false );
            if ( hasPrefix )
            {
                hostField.setText( text.substring( prefixLength ) );
            }
        } else if ( protocolCombo.getSelectedItem().equals( labels[31] ) )
        {
            showModePanel = true;
            if ( isSpecialPath() )
            {
                portField.setText( labels[24] );
            }
            hostLabel.setVisible( settings.isHostVisible() );
            hostField.setVisible( settings.isHostVisible() );
            portField.setVisible( settings.isPortVisible() );
            sslPanel.setVisible( settings.isSecurityOptionsEnabled() );
            portField.setEnabled( true );
            encryptCheckBox.setVisible( settings.isEncryptVisible() );
            autoModeCheckBox.setVisible( settings.isAutoModeVisible() );
            encryptCheckBox.setEnabled( settings.isEncryptEditable() );
            autoModeCheckBox.setEnabled( settings.isAutoModeEditable() );
            transferModeCombo.setEnabled( false );
            transferModeCombo.setVisible( false );
            timeoutLabel.setVisible( false );
            intervalLabel.setVisible( false );
            intervalSpinner.setVisible( false );
            intervalUnitLabel.setVisible( false );
            secondsLabel.setVisible( false );
            retrySpinner.setVisible( false );
            retryUnitLabel.setVisible( false );
            keepAliveCheckBox.setVisible( false );
            compressionPanel.setVisible( false );
            filterPanel.setVisible( false );
            if ( hasPrefix )
            {
                hostField.setText( text.substring( prefixLength ) );
            }
        } else if ( protocolCombo.getSelectedItem().equals( labels[23] ) )
        {
            hostLabel.setVisible( settings.isHostVisible() );
            hostField.setVisible( settings.isHostVisible() );
            sslPanel.setVisible( false );
            portField.setVisible( false );
            encryptCheckBox.setVisible( false );
            autoModeCheckBox.setVisible( false );
            transferModeCombo.setVisible( false );
            timeoutLabel.setVisible( false );
            intervalLabel.setVisible( false );
            intervalSpinner.setVisible( false );
            intervalUnitLabel.setVisible( false );
            secondsLabel.setVisible( false );
            retrySpinner.setVisible( false );
            retryUnitLabel.setVisible( false );
            keepAliveCheckBox.setVisible( false );
            compressionPanel.setVisible( false );
            filterPanel.setVisible( false );
            if ( hostField.getText().equals( "" ) )
            {
                hostField.setText( labels[38] );
            }
        } else if ( protocolCombo.getSelectedItem().equals( labels[8] ) || protocolCombo.getSelectedItem().equals( labels[9] ) )
        {
            portField.setVisible( false );
            autoModeCheckBox.setVisible( false );
            encryptCheckBox.setVisible( false );
            hostLabel.setVisible( false );
            hostField.setVisible( false );
            transferModeCombo.setVisible( false );
            timeoutLabel.setVisible( false );
            intervalLabel.setVisible( false );
            intervalSpinner.setVisible( false );
            intervalUnitLabel.setVisible( false );
            secondsLabel.setVisible( false );
            retrySpinner.setVisible( false );
            retryUnitLabel.setVisible( false );
            keepAliveCheckBox.setVisible( false );
            compressionPanel.setVisible( true );
            sslPanel.setVisible( false );
            filterPanel.setVisible( false );
            nameLabel.setText( settings.getResources().getString( labels[22] ) );
            pathLabel.setText( settings.getResources().getString( labels[30] ) );
        } else
        {
            // Any other protocol uses the mode panel; the port switches to labels[27] only for
            // labels[32] and labels[28].
            if ( isSpecialPath() )
            {
                if ( protocolCombo.getSelectedItem().equals( labels[32] ) || protocolCombo.getSelectedItem().equals( labels[28] ) )
                {
                    portField.setText( labels[27] );
                }
            }
            if ( settings.isHostEditable() )
            {
                portField.setEnabled( true );
            }
            showModePanel = true;
            hostLabel.setVisible( settings.isHostVisible() );
            hostField.setVisible( settings.isHostVisible() );
            portField.setVisible( settings.isPortVisible() );
            encryptCheckBox.setVisible( settings.isEncryptVisible() );
            autoModeCheckBox.setVisible( settings.isAutoModeVisible() );
            encryptCheckBox.setEnabled( settings.isEncryptEditable() );
            autoModeCheckBox.setEnabled( settings.isAutoModeEditable() );
            transferModeCombo.setVisible( false );
            timeoutLabel.setVisible( false );
            intervalLabel.setVisible( false );
            intervalSpinner.setVisible( false );
            intervalUnitLabel.setVisible( false );
            secondsLabel.setVisible( false );
            retrySpinner.setVisible( false );
            retryUnitLabel.setVisible( false );
            keepAliveCheckBox.setVisible( false );
            compressionPanel.setVisible( false );
            sslPanel.setVisible( settings.isSecurityOptionsEnabled() );
            filterPanel.setVisible( false );
            if ( hasPrefix )
            {
                hostField.setText( text.substring( prefixLength ) );
            }
        }
        // When the mode panel is used, it replaces the login and compression panels and the method
        // stops here.
        if ( settings.isModeOptionsEnabled() && showModePanel )
        {
            modePanel.setVisible( true );
            anonPanel.setVisible( false );
            compressionPanel.setVisible( false );
            return;
        }
        // For the login-panel protocol, the custom box is selected and enabled, and the anonymous
        // widgets follow the applet parameter labels[26]; Boolean.valueOf is true only for the
        // text true, ignoring case.
        if ( settings.isLoginOptionsEnabled() && protocolCombo.getSelectedItem().equals( labels[36] ) )
        {
            modePanel.setVisible( false );
            sslPanel.setVisible( false );
            customCheckBox.setSelected( true );
            customCheckBox.setEnabled( true );
            anonCheckBox.setEnabled( settings.isAnonEditable() );
            boolean anonEnabled = false;
            if ( settings.getParameter( labels[26] ) != null )
            {
                anonEnabled = Boolean.valueOf( settings.getParameter( labels[26] ) );
            }
            anonCheckBox.setSelected( anonEnabled );
            anonButton.setEnabled( anonEnabled );
            anonUserField.setEnabled( anonEnabled );
            anonPasswordField.setEnabled( anonEnabled );
            // The anonymous user and password come from the site defaults only when that parameter
            // enables them.
            if ( anonEnabled )
            {
                anonUserField.setText( site.getAnonymousUser() );
                anonPasswordField.setText( site.getAnonymousPassword() );
            }
            return;
        }
        // Every other protocol hides the mode panel and locks and clears the login widgets.
        modePanel.setVisible( false );
        setAuthEnabled( false );
        clearAuthFields();
    }

    private boolean isSpecialPath()
    {
        // True when the port text equals one of the four protocol default ports labels[27],
        // labels[29], labels[24] and labels[25].
        String text = portField.getText();
        boolean matches = text.equals( labels[27] );
        if ( FtpAppletController.debugEnabled )
        {
            return matches;
        }
        return matches || text.equals( labels[29] ) || text.equals( labels[24] ) || text.equals( labels[25] );
    }

    public void resetFields()
    {
        // Public entry point for emptying the form; see clearFields for what is kept.
        clearFields();
    }

    public void setSiteListener( FileTree listener )
    {
        siteListener = listener;
    }

    private void handleTreeSelection( TreeSelectionEvent e )
    {
        boolean debug = FtpAppletController.debugEnabled;
        // Tree nodes must be SettingsStore objects, or the cast throws ClassCastException.
        SettingsStore node = (SettingsStore) e.getPath().getLastPathComponent();
        boolean skip = node.isRoot();
        if ( !debug )
        {
            // A non-root node is loaded into the form, and the login panel is shown or hidden for
            // the protocol that loading selected.
            if ( !skip )
            {
                loadSite( node );
                updateBrowseVisibility();
                return;
            }
            skip = pendingRefresh;
        }
        if ( skip )
        {
            return;
        }
        // Only the first root selection disables the site and proxy fields; pendingRefresh makes
        // later root selections do nothing until loadSite clears it.
        setSiteFieldsEnabled( false );
        setProxyEnabled( false );
        pendingRefresh = true;
    }

    private void loadSite( SettingsStore log )
    {
        boolean debug = FtpAppletController.debugEnabled;
        // selectedSite is replaced first, so the proxy enabled marks set during loading go to this
        // node.
        selectedSite = log;
        boolean flag = pendingRefresh;
        if ( !debug )
        {
            // Re-enables the fields that a root selection disabled.
            if ( flag )
            {
                setSiteFieldsEnabled( true );
                pendingRefresh = false;
            }
            hostField.setText( log.getHost() );
            portField.setText( Integer.toString( log.getPort() ) );
            nameField.setText( log.getUser() );
            passwordField.setText( log.getPassword() );
            // The show-password box is set before setPasswordEnabled, so a selected box disables
            // and clears the password just loaded.
            showPasswordCheckBox.setSelected( log.isShowPassword() );
            setPasswordEnabled( true );
            // The optional rows are written only when they are shown, mirroring saveSite.
            if ( settings.isKeyFileRowVisible() )
            {
                keyFileField.setText( log.getKeyFile() );
            }
            if ( settings.isAddressRowVisible() )
            {
                proxyAddressField.setText( log.getProxyAddress() );
            }
            // Selecting the node's protocol refreshes visibility, and it runs before loadSiteAuth
            // so the node's anonymous values replace those updateFieldVisibility takes from the
            // applet parameter.
            selectProxyByName( log.getProtocol() );
            if ( settings.isCompressionRowVisible() )
            {
                compressionCheckBox.setSelected( log.isCompression() );
                compressionField.setText( log.getCompressionPath() );
            }
            // The proxy widgets exist only under this switch.
            if ( settings.isProxyOptionsEnabled() )
            {
                loadSiteProxy( log );
            }
            hostField.requestFocus();
            encryptCheckBox.setSelected( log.isEncrypt() );
            // Selecting autoModeCheckBox here fires itemStateChanged, which refills the user and
            // password fields with its fixed values.
            autoModeCheckBox.setSelected( log.isAutoMode() );
            if ( settings.isTransferOptionsVisible() )
            {
                // Stored milliseconds are shown as seconds, using the same division as at
                // construction.
                transferModeCombo.setSelectedItem( SiteTransferMode.forName( log.getTransferMode() ) );
                intervalSpinner.setLongValue( log.getInterval() / MILLIS_PER_SECOND );
                retrySpinner.setLongValue( log.getRetryDelay() / MILLIS_PER_SECOND );
                keepAliveCheckBox.setSelected( log.isKeepAlive() );
            }
            if ( settings.isLoginOptionsEnabled() )
            {
                loadSiteAuth( log );
            }
            if ( settings.isModeOptionsEnabled() )
            {
                transferTypeCombo.setSelectedItem( log.getTransferType() );
            }
            // zipCheckBox exists only when compression is enabled.
            if ( settings.isCompressionEnabled() )
            {
                zipCheckBox.setSelected( log.isZip() );
            }
            flag = settings.isSecurityOptionsEnabled();
        }
        if ( flag )
        {
            tlsCheckBox.setSelected( log.isTls() );
            sslCheckBox.setSelected( log.isSsl() );
        }
        // The upload fields exist for every configuration, so they are loaded without a switch.
        localEnableCheckBox.setSelected( log.isLocalEnabled() );
        localPathLabel.setEnabled( localEnableCheckBox.isSelected() );
        remoteLabel.setEnabled( localEnableCheckBox.isSelected() );
        localPathField.setText( log.getLocalPath() );
        localPasswordField.setText( log.getLocalPassword() );
        remotePathField.setText( log.getRemotePath() );
        localTextLabel.setEnabled( log.isLocalTextEnabled() );
        localTextField.setText( log.getLocalText() );
        rememberCheckBox.setSelected( log.isRemember() );
        filtersField.setText( log.getFilters() );
        try
        {
            maxSizeSpinner.setLongValue( new Long( log.getMaxSize() ).longValue() );
        } catch ( NumberFormatException e1 )
        {
            // an unparsable size leaves the spinner unchanged
        }
        filterCheckBox.setSelected( log.isFilterEnabled() );
        // Enabled states are set again in chain order: the local rows follow localPathLabel, the
        // remote row follows remoteLabel, and the local text row ends up following the enabling
        // check box.
        localPathField.setEnabled( localPathLabel.isEnabled() );
        localBrowseButton.setEnabled( localPathLabel.isEnabled() );
        localPasswordLabel.setEnabled( localPathLabel.isEnabled() );
        localPasswordField.setEnabled( localPathLabel.isEnabled() );
        localPathField.setEnabled( localPathLabel.isEnabled() );
        remotePathField.setEnabled( remoteLabel.isEnabled() );
        remoteBrowseButton.setEnabled( remoteLabel.isEnabled() );
        localTextLabel.setEnabled( localEnableCheckBox.isSelected() );
        localTextField.setEnabled( localTextLabel.isEnabled() );
        rememberCheckBox.setEnabled( localEnableCheckBox.isSelected() );
    }

    private void loadSiteAuth( SettingsStore log )
    {
        // Clears the check boxes and anonymous texts first, so a node without anonymous data shows
        // nothing left over from the previous node.
        clearAuthFields();
        if ( !FtpAppletController.debugEnabled )
        {
            // Only the protocol token labels[40] uses these widgets. A custom node keeps the
            // password field usable, while a non-custom one disables and clears it.
            if ( log.getProtocol().equals( labels[40] ) )
            {
                setAuthEnabled( true );
                if ( log.isCustom() )
                {
                    customCheckBox.setSelected( true );
                    setPasswordEnabled( true );
                } else
                {
                    customCheckBox.setSelected( false );
                    setPasswordEnabled( false );
                }
                anonymousCheckBox.setSelected( log.isAnonymous() );
                // The anonymous user, password and button are enabled and filled only when the
                // node enables them; otherwise they are emptied and disabled.
                if ( log.isAnonEnabled() )
                {
                    anonCheckBox.setSelected( true );
                    anonUserField.setEnabled( true );
                    anonUserField.setText( log.getAnonUser() );
                    anonButton.setEnabled( true );
                    anonPasswordField.setEnabled( true );
                    anonPasswordField.setText( log.getAnonPassword() );
                    return;
                }
                anonCheckBox.setSelected( false );
                anonUserField.setText( "" );
                anonUserField.setEnabled( false );
                anonButton.setEnabled( false );
                anonPasswordField.setEnabled( false );
                anonPasswordField.setText( "" );
                return;
            }
            // Other protocols lock the login widgets and make the password usable again.
            setAuthEnabled( false );
        }
        setPasswordEnabled( true );
    }

    private void setPasswordEnabled( boolean flag )
    {
        boolean debug = FtpAppletController.debugEnabled;
        // The field is enabled only when the flag is true and the show-password box is clear: flag
        // true with the box clear keeps the text, while the box selected or the flag false
        // disables the field and clears it.
        boolean enabled = showPasswordCheckBox.isSelected();
        if ( !debug )
        {
            enabled = !enabled && flag;
        }
        passwordField.setEnabled( enabled );
        if ( !debug && passwordField.isEnabled() )
        {
            return;
        }
        passwordField.setText( "" );
    }

    private void loadSiteProxy( SettingsStore log )
    {
        boolean debug = FtpAppletController.debugEnabled;
        String proxyType;
        // A node without a proxy shows labels[4]; otherwise its stored type is selected.
        if ( !debug && !log.isProxyEnabled() )
        {
            proxyType = labels[4];
        } else
        {
            proxyType = log.getProxyType();
        }
        proxyTypeCombo.setSelectedItem( proxyType );
        if ( !debug )
        {
            // The selection is read back, so a stored type that is not one of the three items
            // leaves the previous selection deciding.
            if ( !proxyTypeCombo.getSelectedItem().equals( labels[4] ) )
            {
                // Fills all proxy fields from the node, the port as a decimal string, then enables
                // them and marks the node as using a proxy.
                proxyHostField.setText( log.getProxyHost() );
                proxyPortField.setText( log.getProxyPassword() );
                proxyUserField.setText( log.getProxyUser() );
                proxyPasswordField.setText( log.getProxyPassword() );
                proxyPortField.setText( Integer.toString( log.getProxyPort() ) );
                proxyAuthField.setText( log.getProxyAuth() );
                setProxyEnabled( true );
                if ( selectedSite == null )
                {
                    return;
                }
                selectedSite.setProxyEnabled( true );
                return;
            }
            // For no proxy, the fields are disabled and emptied and the node is marked as having
            // no proxy.
            setProxyEnabled( false );
            clearProxyFields();
            if ( selectedSite == null )
            {
                return;
            }
        }
        selectedSite.setProxyEnabled( false );
    }

    private void setProxyEnabled( boolean flag )
    {
        if ( !FtpAppletController.debugEnabled )
        {
            // Does nothing when proxy options are off, because the proxy widgets were never built.
            if ( !settings.isProxyOptionsEnabled() )
            {
                return;
            }
            proxyHostField.setEnabled( flag );
            proxyPortField.setEnabled( flag );
            proxyUserField.setEnabled( flag );
            proxyPasswordField.setEnabled( flag );
        }
        proxyAuthField.setEnabled( flag );
    }

    private void clearProxyFields()
    {
        // Needs the proxy widgets built by buildServerPanel; callers reach it only when those
        // exist.
        proxyHostField.setText( "" );
        proxyPortField.setText( "" );
        proxyUserField.setText( "" );
        proxyPasswordField.setText( "" );
        proxyAuthField.setText( "" );
    }

    private void clearAuthFields()
    {
        // Clears both check boxes and both anonymous texts but leaves anonymousCheckBox selected
        // as it was.
        customCheckBox.setSelected( false );
        anonCheckBox.setSelected( false );
        anonUserField.setText( "" );
        anonPasswordField.setText( "" );
    }

    private void setSiteFieldsEnabled( boolean flag )
    {
        // Enabling still honours the editability switches, since each widget gets flag and its
        // switch; disabling always wins. The user and password fields follow the flag alone.
        boolean debug = FtpAppletController.debugEnabled;
        hostField.setEnabled( debug ? flag : flag && settings.isHostEditable() );
        portField.setEnabled( debug ? flag : flag && settings.isHostEditable() );
        nameField.setEnabled( flag );
        passwordField.setEnabled( flag );
        protocolCombo.setEnabled( debug ? flag : flag && settings.isProtocolEditable() );
        autoModeCheckBox.setEnabled( debug ? flag : flag && settings.isAutoModeEditable() );
        encryptCheckBox.setEnabled( debug ? flag : flag && settings.isEncryptEditable() );
        // Optional rows and proxy widgets are toggled only when they are shown or built.
        boolean visFlag = settings.isKeyFileRowVisible();
        if ( !debug )
        {
            if ( visFlag )
            {
                keyFileField.setEnabled( flag );
                keyBrowseButton.setEnabled( flag );
            }
            if ( settings.isAddressRowVisible() )
            {
                proxyAddressField.setEnabled( flag );
            }
            if ( settings.isCompressionRowVisible() )
            {
                compressionCheckBox.setEnabled( flag );
                compressionField.setEnabled( flag );
                compressionButton.setEnabled( flag );
            }
            if ( settings.isProxyOptionsEnabled() )
            {
                proxyTypeCombo.setEnabled( flag );
            }
            // The login widgets follow the flag only when login options are on.
            visFlag = settings.isLoginOptionsEnabled();
        }
        if ( !visFlag )
        {
            return;
        }
        setAuthEnabled( flag );
    }

    private void clearFields()
    {
        // Empties host, user and password, the optional rows, the proxy fields (type back to
        // labels[4]) and the login fields. Port, protocol, spinners and upload paths are left as
        // they are.
        boolean debug = FtpAppletController.debugEnabled;
        String empty = "";
        hostField.setText( empty );
        nameField.setText( empty );
        passwordField.setText( empty );
        boolean visFlag = settings.isKeyFileRowVisible();
        if ( !debug )
        {
            if ( visFlag )
            {
                keyFileField.setText( empty );
            }
            if ( settings.isAddressRowVisible() )
            {
                proxyAddressField.setText( empty );
            }
            if ( settings.isCompressionRowVisible() )
            {
                compressionField.setText( empty );
                compressionCheckBox.setSelected( false );
            }
            if ( settings.isProxyOptionsEnabled() )
            {
                proxyTypeCombo.setSelectedItem( labels[4] );
                proxyHostField.setText( empty );
                proxyPortField.setText( empty );
                proxyUserField.setText( empty );
                proxyPasswordField.setText( empty );
                proxyAuthField.setText( empty );
            }
            if ( settings.isLoginOptionsEnabled() )
            {
                customCheckBox.setSelected( false );
                anonCheckBox.setSelected( false );
                anonUserField.setText( empty );
                anonPasswordField.setText( empty );
            }
            visFlag = settings.isUploadTabEnabled();
        }
        if ( !visFlag )
        {
            return;
        }
        // Restores the default upload text decoded in the static block when the upload tab is
        // enabled.
        localTextField.setText( defaultLocalText );
    }

    private void setAuthEnabled( boolean flag )
    {
        // Sets both login check boxes, the anonymous button and both anonymous fields to the same
        // enabled state.
        customCheckBox.setEnabled( flag );
        anonCheckBox.setEnabled( flag );
        anonButton.setEnabled( flag );
        anonUserField.setEnabled( flag );
        anonPasswordField.setEnabled( flag );
    }

    public SettingsStore getSelectedSite()
    {
        return selectedSite;
    }

    public void saveSite()
    {
        // Copies every form value into selectedSite and then may link it to another tree node. Any
        // exception is printed, leaving the node partly updated.
        boolean debug = FtpAppletController.debugEnabled;
        try
        {
            SettingsStore original = null;
            if ( debug )
            {
                original = selectedSite;
            } else if ( selectedSite == null )
            {
                // With no node, a new one is created; no comparison copy exists then, so the
                // linking step below is skipped.
                selectedSite = new SettingsStore();
            } else if ( selectedSite.getNodeType().equals( labels[92] ) )
            {
                // Keep a copy to detect whether the settings were changed
                original = new SettingsStore( selectedSite );
            }
            selectedSite.setHost( hostField.getText() );
            try
            {
                // A port that does not parse, empty text included, is stored as 0.
                selectedSite.setPort( Integer.parseInt( portField.getText() ) );
            } catch ( Exception e1 )
            {
                selectedSite.setPort( 0 );
            }
            selectedSite.setUser( nameField.getText() );
            selectedSite.setEncrypt( encryptCheckBox.isSelected() );
            selectedSite.setAutoMode( autoModeCheckBox.isSelected() );
            boolean flag = settings.isKeyFileRowVisible();
            if ( !debug )
            {
                if ( flag )
                {
                    selectedSite.setKeyFile( keyFileField.getText() );
                }
                if ( settings.isAddressRowVisible() )
                {
                    selectedSite.setProxyAddress( proxyAddressField.getText() );
                }
                flag = settings.isCompressionRowVisible();
            }
            if ( flag )
            {
                selectedSite.setCompression( compressionCheckBox.isSelected() );
                selectedSite.setCompressionPath( compressionField.getText() );
            }
            selectedSite.setPassword( new String( passwordField.getPassword() ) );
            // The displayed label is turned into its protocol token through labelToValue.
            String protocol = (String) labelToValue.get( protocolCombo.getSelectedItem() );
            selectedSite.setProtocol( protocol );
            selectedSite.setTransferMode( transferModeCombo.getSelectedItem().toString() );
            // Seconds go back to milliseconds; for example, a spinner showing 30 stores 30000.
            selectedSite.setInterval( intervalSpinner.getLongValue() * MILLIS_PER_SECOND );
            selectedSite.setRetryDelay( retrySpinner.getLongValue() * MILLIS_PER_SECOND );
            selectedSite.setKeepAlive( keepAliveCheckBox.isSelected() );
            selectedSite.setFilters( filtersField.getText() );
            // The maximum size is stored as the spinner value's text, which loadSite parses back.
            selectedSite.setMaxSize( maxSizeSpinner.getValue().toString() );
            selectedSite.setFilterEnabled( filterCheckBox.isSelected() );
            // Proxy details are stored only when proxy options are on and a type other than
            // labels[4] is chosen; otherwise the node is just marked as having no proxy.
            if ( !debug && settings.isProxyOptionsEnabled() )
            {
                selectedSite.setProxyType( (String) proxyTypeCombo.getSelectedItem() );
                if ( !proxyTypeCombo.getSelectedItem().equals( labels[4] ) )
                {
                    selectedSite.setProxyEnabled( true );
                    selectedSite.setProxyHost( proxyHostField.getText() );
                    int proxyPort = -1;
                    try
                    {
                        proxyPort = Integer.parseInt( proxyPortField.getText() );
                    } catch ( Exception e1 )
                    {
                        // an invalid port is stored as -1
                    }
                    selectedSite.setProxyPort( proxyPort );
                    selectedSite.setProxyUser( proxyUserField.getText() );
                    selectedSite.setProxyPassword( new String( proxyPasswordField.getPassword() ) );
                    selectedSite.setProxyAuth( proxyAuthField.getText() );
                } else
                {
                    selectedSite.setProxyEnabled( false );
                }
            } else
            {
                selectedSite.setProxyEnabled( false );
            }
            // Marks whether login options were available. Only protocol token labels[40] keeps its
            // anonymous values; other protocols store them as off and empty.
            if ( !debug && settings.isLoginOptionsEnabled() )
            {
                selectedSite.setAnonOptionsAvailable( true );
                if ( selectedSite.getProtocol().equals( labels[40] ) )
                {
                    selectedSite.setAnonEnabled( anonCheckBox.isSelected() );
                    selectedSite.setCustom( customCheckBox.isSelected() );
                    selectedSite.setAnonymous( anonymousCheckBox.isSelected() );
                    selectedSite.setAnonUser( anonUserField.getText() );
                    selectedSite.setAnonPassword( new String( anonPasswordField.getPassword() ) );
                } else
                {
                    selectedSite.setAnonEnabled( false );
                    selectedSite.setCustom( false );
                    selectedSite.setAnonUser( "" );
                    selectedSite.setAnonPassword( "" );
                }
            } else
            {
                selectedSite.setAnonOptionsAvailable( false );
            }
            flag = settings.isModeOptionsEnabled();
            if ( !debug )
            {
                if ( flag )
                {
                    String siteProtocol = selectedSite.getProtocol();
                    // Transfer type is stored only for tokens labels[46], labels[49] and
                    // labels[51]: labels[54] sets only the default channel flag, labels[56] sets
                    // both alternate flags, and labels[53] clears all three.
                    if ( siteProtocol.equals( labels[46] ) || siteProtocol.equals( labels[49] ) || siteProtocol.equals( labels[51] ) )
                    {
                        String transferType = transferTypeCombo.getSelectedItem().toString();
                        selectedSite.setTransferType( transferType );
                        if ( transferType.equals( labels[54] ) )
                        {
                            selectedSite.setAlternateChannelMode( false );
                            selectedSite.setAlternateDataMode( false );
                            selectedSite.setDefaultChannelMode( true );
                        } else if ( transferType.equals( labels[56] ) )
                        {
                            selectedSite.setDefaultChannelMode( false );
                            selectedSite.setAlternateChannelMode( true );
                            selectedSite.setAlternateDataMode( true );
                        } else if ( transferType.equals( labels[53] ) )
                        {
                            selectedSite.setDefaultChannelMode( false );
                            selectedSite.setAlternateChannelMode( false );
                            selectedSite.setAlternateDataMode( false );
                        }
                    }
                }
                if ( settings.isSecurityOptionsEnabled() )
                {
                    selectedSite.setTls( tlsCheckBox.isSelected() );
                    selectedSite.setSsl( sslCheckBox.isSelected() );
                }
                if ( settings.isCompressionEnabled() )
                {
                    selectedSite.setZip( zipCheckBox.isSelected() );
                }
                if ( settings.isUploadTabEnabled() )
                {
                    selectedSite.setLocalEnabled( localEnableCheckBox.isSelected() );
                    String localPath = localPathField.getText();
                    // Each has flag is true only for non-empty text.
                    selectedSite.setHasLocalPath( localPath != null && localPath.length() > 0 );
                    selectedSite.setLocalPath( localPathField.getText() );
                    selectedSite.setLocalPassword( new String( localPasswordField.getPassword() ) );
                    String remotePath = remotePathField.getText();
                    selectedSite.setHasRemotePath( remotePath != null && remotePath.length() > 0 );
                    selectedSite.setRemotePath( remotePathField.getText() );
                    selectedSite.setRemember( rememberCheckBox.isSelected() );
                    String localText = localTextField.getText();
                    selectedSite.setLocalTextEnabled( localText != null && localText.length() > 0 );
                    selectedSite.setLocalText( localText );
                }
                flag = showPasswordCheckBox.isSelected();
            }
            // While the show-password box is selected, the stored password is emptied, matching
            // setPasswordEnabled, which clears the field in that state.
            if ( flag )
            {
                selectedSite.setPassword( "" );
            }
            selectedSite.setShowPassword( showPasswordCheckBox.isSelected() );
            // Linking runs only when a comparison copy exists and the settings changed.
            if ( !debug && original == null )
            {
                return;
            }
            boolean matches = original.hasSameSettings( selectedSite );
            if ( !debug )
            {
                if ( matches )
                {
                    return;
                }
                matches = selectedSite.getProtocol().equals( labels[40] );
            }
            String key;
            if ( !matches && debug )
            {
                key = selectedSite.getProtocol();
            } else
            {
                // The link key is host followed by port and is built only for protocol tokens
                // labels[40] and labels[49]; for example, host srv with port 22 gives srv22. Other
                // protocols return without linking.
                if ( !matches && !selectedSite.getProtocol().equals( labels[49] ) )
                {
                    return;
                }
                key = selectedSite.getHost() + "" + selectedSite.getPort();
            }
            // A node found under the key lends its link name and reference; with no such node the
            // link name is emptied and the reference set to null.
            SettingsStore linked = siteListener.findNode( key );
            selectedSite.setLinkKey( key );
            SettingsStore target = linked;
            if ( !debug )
            {
                if ( linked != null )
                {
                    selectedSite.setLinkName( linked.getLinkName() );
                    selectedSite.setLinkReference( linked.getLinkReference() );
                    return;
                }
                selectedSite.setLinkName( "" );
                target = selectedSite;
            }
            target.setLinkReference( (SiteReference) null );
        } catch ( Exception e1 )
        {
            e1.printStackTrace();
        }
    }

    private void updateBrowseVisibility()
    {
        // Shows the login panel only for the labels[36] protocol while login options are on, and
        // hides it otherwise.
        JPanel target = this;
        if ( !FtpAppletController.debugEnabled )
        {
            if ( anonPanel == null )
            {
                return;
            }
            if ( settings.isLoginOptionsEnabled() && protocolCombo.getSelectedItem().equals( labels[36] ) )
            {
                anonPanel.setVisible( true );
                return;
            }
            target = anonPanel;
        }
        target.setVisible( false );
    }

    public void setSelectedSite( SettingsStore log )
    {
        // Replaces the edited node without loading its values into the fields.
        selectedSite = log;
    }

    public void focusHostField()
    {
        hostField.requestFocus();
    }

    // Accessors used by the listener classes of this panel.

    static JCheckBox getShowPasswordCheckBox( SiteSettingsPanel panel )
    {
        // These accessors give the listener classes direct access to private widgets and state.
        return panel.showPasswordCheckBox;
    }

    static JPasswordField getPasswordField( SiteSettingsPanel panel )
    {
        return panel.passwordField;
    }

    static JFileChooser getLocalFileChooser( SiteSettingsPanel panel )
    {
        return panel.localFileChooser;
    }

    static JTextField getLocalPathField( SiteSettingsPanel panel )
    {
        return panel.localPathField;
    }

    static JFileChooser getRemoteFileChooser( SiteSettingsPanel panel )
    {
        return panel.remoteFileChooser;
    }

    static JTextField getRemotePathField( SiteSettingsPanel panel )
    {
        return panel.remotePathField;
    }

    static JButton getRemoteBrowseButton( SiteSettingsPanel panel )
    {
        return panel.remoteBrowseButton;
    }

    static JButton getLocalBrowseButton( SiteSettingsPanel panel )
    {
        return panel.localBrowseButton;
    }

    static JLabel getRemoteLabel( SiteSettingsPanel panel )
    {
        return panel.remoteLabel;
    }

    static JLabel getLocalPathLabel( SiteSettingsPanel panel )
    {
        return panel.localPathLabel;
    }

    static JPasswordField getLocalPasswordField( SiteSettingsPanel panel )
    {
        return panel.localPasswordField;
    }

    static JLabel getLocalPasswordLabel( SiteSettingsPanel panel )
    {
        return panel.localPasswordLabel;
    }

    static JLabel getLocalTextLabel( SiteSettingsPanel panel )
    {
        return panel.localTextLabel;
    }

    static JTextField getLocalTextField( SiteSettingsPanel panel )
    {
        return panel.localTextField;
    }

    static JCheckBox getRememberCheckBox( SiteSettingsPanel panel )
    {
        return panel.rememberCheckBox;
    }

    static JTextField getAnonUserField( SiteSettingsPanel panel )
    {
        return panel.anonUserField;
    }

    static void setAnonFieldsEnabled( SiteSettingsPanel panel, boolean flag )
    {
        panel.setAnonFieldsEnabled( flag );
    }

    static void handleTreeSelection( SiteSettingsPanel panel, TreeSelectionEvent e )
    {
        panel.handleTreeSelection( e );
    }

    static FileTree getSiteListener( SiteSettingsPanel panel )
    {
        return panel.siteListener;
    }

    static boolean setPendingRefresh( SiteSettingsPanel panel, boolean flag )
    {
        // Returns the flag it sets, so a caller can use the assignment inside an expression.
        panel.pendingRefresh = flag;
        return flag;
    }

    static void setSiteFieldsEnabled( SiteSettingsPanel panel, boolean flag )
    {
        panel.setSiteFieldsEnabled( flag );
    }

    static void setProxyEnabled( SiteSettingsPanel panel, boolean flag )
    {
        panel.setProxyEnabled( flag );
    }

    static void clearFields( SiteSettingsPanel panel )
    {
        panel.clearFields();
    }

    static JTextField getPortField( SiteSettingsPanel panel )
    {
        return panel.portField;
    }

    static JPanel getAnonPanel( SiteSettingsPanel panel )
    {
        return panel.anonPanel;
    }

    static JPanel getModePanel( SiteSettingsPanel panel )
    {
        return panel.modePanel;
    }

    static void updateProxyFieldState( SiteSettingsPanel panel )
    {
        panel.updateProxyFieldState();
    }

    static JCheckBox getCompressionCheckBox( SiteSettingsPanel panel )
    {
        return panel.compressionCheckBox;
    }

    static JTextField getCompressionField( SiteSettingsPanel panel )
    {
        return panel.compressionField;
    }

    static JButton getCompressionButton( SiteSettingsPanel panel )
    {
        return panel.compressionButton;
    }

    static FtpAppletController getSettings( SiteSettingsPanel panel )
    {
        return panel.settings;
    }

    static JTextField getKeyFileField( SiteSettingsPanel panel )
    {
        return panel.keyFileField;
    }

    static JCheckBox getAutoModeCheckBox( SiteSettingsPanel panel )
    {
        return panel.autoModeCheckBox;
    }

    static JTextField getFiltersField( SiteSettingsPanel panel )
    {
        return panel.filtersField;
    }

    static LongSpinner getMaxSizeSpinner( SiteSettingsPanel panel )
    {
        return panel.maxSizeSpinner;
    }

    private static char[] toChars( String obfuscated )
    {
        // toCharArray returns a fresh array, so toText can change it in place. Only a
        // single-character array gets an extra XOR before toText.
        char[] chars = obfuscated.toCharArray();
        if ( chars.length == 1 )
            chars[0] ^= 0x1f;
        return chars;
    }
    
    static {
    	// Runs after the labels array has been decoded, since static initializers run in textual
    	// order.
    	labelWidth = 100;
    	labelHeight = 18;
    	defaultLocalText = toText(toChars(""));
    }

    /**
     * Decodes a string stored as a char array. Returns an interned String.
     */
    private static String toText(char[] chars) {
    	int oblim = chars.length;
    	    for (int i = 0; i < oblim; i++) {
    	    // The XOR key repeats every five positions, so position 5 reuses the key of position
    	    // 0; the returned string is interned.
    	    switch(i % 5) {
               case 0: chars[i] ^= 2; break;
               case 1: chars[i] ^= 108; break;
               case 2: chars[i] ^= 62; break;
               case 3: chars[i] ^= 45; break;
               case 4: default: chars[i] ^= 31; break;
}           }
    		 return new String(chars).intern();
}
}
