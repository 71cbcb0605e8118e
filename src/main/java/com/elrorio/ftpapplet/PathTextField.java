/*
 * A path box tied to the controller as either a local field (fileMode false) or a remote field.
 * The constructors register it under that role and apply the controller's colours and a rounded
 * border. Text is stored with a leading space and read back trimmed. Running the command opens the
 * typed path in the matching view. Pressing Enter in a remote field first tries to change
 * directory on the live transfer session, and falls back to the session's current directory if
 * that is refused.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.TransferException;
import com.elrorio.filetransfer.TransferSession;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.border.Border;

public class PathTextField extends JTextField implements Command, FocusListener, KeyListener {

	protected FtpAppletController owner;

	public PathTextField(FtpAppletController owner, ActionListener actionListener, boolean isFile) {
		super(20);
		this.owner = owner;
		this.fileMode = isFile;
		addActionListener(actionListener);
		addKeyListener(this);
		addFocusListener(this);
		// With debugEnabled set, every field is registered as remote, whatever isFile says.
		if (!FtpAppletController.debugEnabled && !isFile)
			owner.registerLocalPathField(this);
		else
			owner.registerRemotePathField(this);
		setBackground(owner.getFileColor());
		setForeground(owner.getLinkColor());
		setOpaque(false);
		Border border = new RoundedBorder(this, null);
		setBorder(border);
	}

	public PathTextField(FtpAppletController owner, ActionListener actionListener, int size, boolean isFile) {
		super(size);
		this.owner = owner;
		this.fileMode = isFile;
		addActionListener(actionListener);
		addKeyListener(this);
		addFocusListener(this);
		if (!FtpAppletController.debugEnabled && !isFile)
			owner.registerLocalPathField(this);
		else
			owner.registerRemotePathField(this);
		setBackground(owner.getFileColor());
		setForeground(owner.getLinkColor());
		setOpaque(false);
		Border border = new RoundedBorder(this, null);
		setBorder(border);
	}

	public void execute() {
		boolean dbg = FtpAppletController.debugEnabled;
		// The local branch wraps the text in a File; debug mode or a remote field sends the raw
		// string to the remote view.
		if (!dbg && !fileMode) {
			File file = new File(getText());
			owner.openLocalDirectory(file);
			return;
		}
		owner.openRemoteDirectory(getText());
	}

	public void focusGained(FocusEvent e) {
		selectAll();
	}

	public void focusLost(FocusEvent e) {
		select(0, 0);
	}

	public boolean isFileMode() {
		return fileMode;
	}

	@Override
	public void setText(String text) {
		// getText trims this leading space off again, along with any surrounding whitespace the
		// user typed.
		super.setText(" " + text);
	}

	@Override
	public String getText() {
		String text = super.getText();
		return text.trim();
	}

	/**
	 * Set only by the constructors; true marks a remote field.
	 */
	private boolean fileMode;

	public void keyPressed(KeyEvent e) {
		final boolean dbg = FtpAppletController.debugEnabled;
		int code = e.getKeyCode();
		// Because && binds tighter than ||, Enter in a remote field triggers navigation, and with
		// debugEnabled set any key with a nonzero key code does.
		if (dbg && code != 0 || code == KeyEvent.VK_ENTER && fileMode) {
			String path = getText();
			FtpAppletController title = owner;
			if (!dbg && title.isConnected()) {
				TransferSession session = (TransferSession) owner.getTransfer();
				// In secure mode the session is not touched, and the typed path is opened as
				// entered.
				if (!owner.isSecureMode()) {
					try {
						// A refused change replaces the path with the session's actual directory,
						// so the view shows where the session really is.
						if (!session.changeDirectory(path)) {
							path = session.getDirectory();
						}
						session.refresh();
					} catch (TransferException ex) {
						// On a TransferException, the path keeps its current value and is still
						// opened below.
						ex.printStackTrace();
					}
				}
			}
			owner.openRemoteDirectory(path);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
