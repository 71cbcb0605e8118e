package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener which reacts to a change in the state of a checkbox. */
class EnableToggleListener implements ActionListener {

	final SiteSettingsPanel owner;

	EnableToggleListener(SiteSettingsPanel owner) {
		this.owner = owner;
	}

	/**
	 * Enables the key file and key password fields while the 
	 * check box is selected.
	 * 
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		SiteSettingsPanel.getKeyFileField(owner).setEnabled(SiteSettingsPanel.getKeyCheckBox(owner).isSelected());
		SiteSettingsPanel.getKeyPasswordField(owner).setEnabled(SiteSettingsPanel.getKeyCheckBox(owner).isSelected());
	}
}
