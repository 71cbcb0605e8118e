/*
 * Modal yes/no dialog that asks whether to delete. The constructor builds, places and shows the
 * dialog, and returns only after a button hides it. Callers then read getResult, which stays
 * CANCEL unless OK was chosen. The title, the message template, the button labels and the action
 * commands all come from the strings table, passed through the controller's getText and format.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class DeleteConfirmDialog extends JDialog implements ActionListener {

	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel messageLabel = null;
	private FtpAppletController owner = null;
	/**
	 * Starts as CANCEL, so any path that never sets OK counts as a refusal.
	 */
	private DialogResult result = DialogResult.CANCEL;

	/**
	 * Six values built once at class load by t(). They are used only by index, as text keys and as
	 * the action commands that actionPerformed compares.
	 */
	private static final String[] strings = new String[]{
		t(""), t(""), t(""), t(""), t(""), t("")
	};

	public DeleteConfirmDialog(FtpAppletController owner, String message) {
		super(owner.getParentFrame(), owner.getText(strings[3]));
		// The window's close button does nothing, so the dialog ends only through OK or cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.owner = owner;

		// Set our new layout manager
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints cs = new GridBagConstraints();
		cs.fill = GridBagConstraints.HORIZONTAL;

		// Message row

		// 1st col
		cs.gridx = 0;
		cs.gridy = 0;
		cs.weightx = 1.0;
		cs.gridwidth = 3;
		cs.insets = new Insets(0, 20, 0, 0);
		// The message text is inserted into the template looked up for strings[0].
		messageLabel = new JLabel(this.owner.format(strings[0], new String[]{message}));
		getContentPane().add(messageLabel, cs);

		// Button row

		// 1st col
		cs.gridx = 0;
		cs.gridy = 1;
		cs.gridwidth = 1;
		cs.weightx = 0.4;
		cs.insets = new Insets(4, 0, 0, 0);
		getContentPane().add(Box.createRigidArea(new Dimension(150, 25)), cs);

		// 2nd col
		cs.gridx = 1;
		cs.gridy = 1;
		cs.weightx = 0.3;
		cs.insets = new Insets(4, 0, 0, 2);
		okButton = new JButton(this.owner.getText(strings[2]));
		okButton.addActionListener(this);
		// actionPerformed compares this action command, not the button's visible label.
		okButton.setActionCommand(strings[4]);
		getContentPane().add(okButton, cs);

		// 3rd col
		cs.gridx = 2;
		cs.gridy = 1;
		cs.weightx = 0.3;
		cs.insets = new Insets(4, 0, 0, 5);
		cancelButton = new JButton(this.owner.getText(strings[5]));
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(strings[1]);
		getContentPane().add(cancelButton, cs);

		// Ensure that the "OK" button has focus to begin with.
		okButton.requestFocus();

		// Finalize the dialog box display settings.
		setSize(350, 100);
		setResizable(false);
		// Modal is set before setVisible so that the constructor blocks until the user answers.
		setModal(true);

		// Position the dialog.
		if (!FtpAppletController.debugEnabled) {
			setBackground(owner.getBackgroundColor());

			// Center on the parent window when it is a frame, otherwise let the controller place it.
			if (owner.getParentWindow() instanceof JFrame) {
				this.setLocationRelativeTo(owner.getParentWindow());
			} else {
				FtpAppletController.initDialog(this);
			}
		} else {
			FtpAppletController.initDialog(this);
		}

		// Show the dialog; being modal, this blocks until it is hidden.
		setVisible(true);
	}

	public DialogResult getResult() {
		return result;
	}

	/**
	 * Outside debug mode, the cancel button's command yields CANCEL and the OK button's command
	 * yields OK. Any other command leaves the result as it was. The dialog is hidden in every
	 * case, which releases the blocked constructor.
	 */
	public void actionPerformed(ActionEvent event) {
		boolean debug = FtpAppletController.debugEnabled;
		boolean matches = event.getActionCommand().equals(strings[1]);
		if (!debug) {
			if (matches) {
				result = DialogResult.CANCEL;
				setVisible(false);
				return;
			}
			matches = event.getActionCommand().equals(strings[4]);
		}
		if (matches) {
			result = DialogResult.OK;
		}
		setVisible(false);
	}

	/**
	 * XORs each character with a value picked by its position modulo 5, then interns the result.
	 */
	private static String t(String byteString) {
		char[] bytes = byteString.toCharArray();
		for (int index = 0; index < bytes.length; index++) {
			bytes[index] ^= index % 5 == 0 ? 6 :
					index % 5 == 1 ? 41 :
							index % 5 == 2 ? 114 :
									index % 5 == 3 ? 113 :
											6;
		}
		return new String(bytes).intern();
	}
}
