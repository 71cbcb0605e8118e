package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/** Lets the user pick a file and puts its path into the key file field. */
class FileChooserActionListener implements ActionListener {

	final SiteSettingsPanel owner;

	FileChooserActionListener(SiteSettingsPanel owner) {
		this.owner = owner;
	}

	/** 
	 * Shows a file chooser and, when a file is approved, 
	 * puts its absolute path into the key file field.
	 * 
	 * @param arg <code>ActionEvent</code> the event.
	 */
	public void actionPerformed(ActionEvent arg) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(owner.getParent())) {
			File file = chooser.getSelectedFile();
			SiteSettingsPanel.getKeyFileField(owner).setText(file.getAbsolutePath());
		}
	}
}
