/*
 * A text field with a context menu offering paste, copy and cut. The constructor builds the popup
 * with three items, each labelled from the owner's resource bundle by a key in the strings table,
 * and all sharing one listener. The mouse listener shows the popup on the platform's popup
 * trigger. The menu listener dispatches by comparing the event source with the stored items. Paste
 * reads the system clipboard itself and replaces the selection, while copy and cut use the text
 * component's built-in behaviour.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class ClipboardTextField extends JTextField implements ClipboardOwner {

	private JPopupMenu popupMenu = null;

	/**
	 * Used only in the constructor to look up menu labels, so it must be non-null there.
	 */
	private FtpAppletController owner = null;

	/**
	 * The item fields are kept so the menu listener can tell the items apart by identity; the
	 * action command strings set on them are never read.
	 */
	private JMenuItem pasteItem = null;

	private JMenuItem copyItem = null;

	private JMenuItem cutItem = null;

	public ClipboardTextField(String defaultText, FtpAppletController owner) {
		super(defaultText);
		this.owner = owner;
		addMouseListener(new ContextMenuListener());
		popupMenu = new JPopupMenu();
		ActionListener listener = new MenuActionListener();
		pasteItem = new JMenuItem(this.owner.getResources().getString(strings[3]));
		pasteItem.setActionCommand(strings[5]);
		pasteItem.addActionListener(listener);
		popupMenu.add(pasteItem);
		copyItem = new JMenuItem(this.owner.getResources().getString(strings[1]));
		copyItem.setActionCommand(strings[2]);
		copyItem.addActionListener(listener);
		popupMenu.add(copyItem);
		cutItem = new JMenuItem(this.owner.getResources().getString(strings[0]));
		cutItem.setActionCommand(strings[4]);
		cutItem.addActionListener(listener);
		popupMenu.add(cutItem);
	}

	// Returns the clipboard text, or null when it is missing or blank.
	private String readClipboardText() throws Exception {
		// With debugEnabled set, the null check is skipped and the trimmed text is returned even
		// when it is empty; otherwise blank text yields null.
		boolean z = FtpAppletController.debugEnabled;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		Transferable content = clipboard.getContents(null);
		// Throws UnsupportedFlavorException when the clipboard holds no text; the paste handler
		// catches it.
		Object text = content.getTransferData(DataFlavor.stringFlavor);
		if (!z && text == null) {
			return null;
		}
		String str = text.toString();
		String trim = str.trim();
		if (z) {
			return trim;
		}
		if (trim.length() == 0) {
			return null;
		}
		// Returns the untrimmed string, so spaces around the clipboard text are kept in the pasted
		// result.
		return str;
	}

	/**
	 * Nothing needs undoing when another program takes over the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable content) {
	}

	private class ContextMenuListener extends MouseAdapter {

		/**
		 * Popup triggers fire on press on some platforms and on release on others, so both events
		 * are checked.
		 */
		public void mousePressed(MouseEvent event) {
			showPopup(event);
		}

		public void mouseReleased(MouseEvent event) {
			showPopup(event);
		}

		private void showPopup(MouseEvent event) {
			if (event.isPopupTrigger()) {
				popupMenu.show(event.getComponent(), event.getX(), event.getY());
			}
		}
	}

	private class MenuActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			if (source == pasteItem) {
				try {
					String text = readClipboardText();
					if (text != null) {
						// With no selection this inserts the text at the caret.
						replaceSelection(text);
					}
				} catch (Exception e) {
					// A failed paste, for example from non-text clipboard content, is only printed
					// and leaves the field unchanged.
					e.printStackTrace();
				}
			} else if (source == copyItem) {
				copy();
			} else if (source == cutItem) {
				cut();
			}
		}
	}

	/**
	 * Indices as used in the constructor: 0 is the cut label key, 1 the copy label key, 2 the copy
	 * command, 3 the paste label key, 4 the cut command, 5 the paste command.
	 */
	private static final String[] strings;
	static {
		String[] __strings = new String[6];
		char[] __chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[0] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[1] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[2] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[3] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[4] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 79 : ((__mod == 1 ? 32 : ((__mod == 2 ? 81 : ((__mod == 3 ? 42 : 121))))));
		}
		__strings[5] = new String(__chars).intern();
		strings = __strings;
	}

}
