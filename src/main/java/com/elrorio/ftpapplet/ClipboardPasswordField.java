package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;

/**
 * A password field with
 * <code>JTextField</code>-ish Cut | Copy | Paste 
 * semantics.
 */
public class ClipboardPasswordField extends JPasswordField implements ClipboardOwner {

    /** 
     * A popup menu via which the receivers contents can be 
     * manipulated. 
     */
    private JPopupMenu popupMenu = null;

    /** 
     * The controller that supplies the menu item texts. 
     */
    private FtpAppletController app = null;

    /** 
     * The items of the popup menu. 
     */
    private JMenuItem cutItem = null;
    private JMenuItem copyItem = null;
    private JMenuItem pasteItem = null;

    private static final String[] strings = new String[]{
        t(""), t(""), t(""), t(""), t(""), t("")
    };

    /**
     * Constructs a new
     * <code>ClipboardPasswordField</code>, which is 
     * initialized with the supplied string.
     *
     * @param text  String the text to place in the field.
     * @param app FtpAppletController the controller that supplies
     * the menu item texts.
     */
    public ClipboardPasswordField(String text, FtpAppletController app) {
        super(text);
        final ClipboardPasswordField field = this;

        // Cache references to other bits & pieces.
        this.app = app;

        // Initialize the listener which'll initiate the display of the popup.
        addMouseListener(new PasswordFieldPopupListener(field, null));

        // Instantiate the popup menu.
        popupMenu = new JPopupMenu();

        // Initialize a listener to react to Cut | Copy | Paste actions.
        PasswordFieldMenuListener listener = new PasswordFieldMenuListener(field, null);

        // The Cut command.
        cutItem = new JMenuItem(this.app.getResources().getString(strings[4]));
        cutItem.setActionCommand(strings[2]);
        cutItem.addActionListener(listener);
        popupMenu.add(cutItem);

        // The Copy command.
        copyItem = new JMenuItem(this.app.getResources().getString(strings[5]));
        copyItem.setActionCommand(strings[1]);
        copyItem.addActionListener(listener);
        popupMenu.add(copyItem);

        // The Paste command.
        pasteItem = new JMenuItem(this.app.getResources().getString(strings[0]));
        pasteItem.setActionCommand(strings[3]);
        pasteItem.addActionListener(listener);
        popupMenu.add(pasteItem);
    }

    /** Supports pasting from the system clipboard. 
     * @return String the clipboard's text, or null if it is blank.
     * @throws Exception if there's any kind of issue. */
    private String readClipboard() throws Exception {
        boolean debug = FtpAppletController.debugEnabled;
        Object returnVal = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
        if ((returnVal == null) && !debug) {
            return null;
        }
        String text = returnVal.toString();
        String result = text.trim();
        if (!debug) {
            if (result.length() == 0) {
                return null;
            }
            result = text;
        }
        return result;
    }

    /** Invoked if another application takes control over contents. */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    static String getClipboardText(ClipboardPasswordField o) throws Exception {
        return o.readClipboard();
    }

    static JMenuItem getCopyItem(ClipboardPasswordField o) {
        return o.copyItem;
    }

    static JMenuItem getCutItem(ClipboardPasswordField o) {
        return o.cutItem;
    }

    static JMenuItem getPasteItem(ClipboardPasswordField o) {
        return o.pasteItem;
    }

    static JPopupMenu getPopupMenu(ClipboardPasswordField o) {
        return o.popupMenu;
    }

    private static String t(String byteString) {
        char[] bytes = byteString.toCharArray();
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] ^= index % 5 == 0 ? 91 :
                    index % 5 == 1 ? 127 :
                            index % 5 == 2 ? 51 :
                                    index % 5 == 3 ? 84 :
                                            38;
        }
        return new String(bytes).intern();
    }
}
