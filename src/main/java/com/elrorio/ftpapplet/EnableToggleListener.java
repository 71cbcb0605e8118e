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
	 * Enables the compression path field and its browse button while the 
	 * check box is selected.
	 * 
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		SiteSettingsPanel.getCompressionField(owner).setEnabled(SiteSettingsPanel.getCompressionCheckBox(owner).isSelected());
		SiteSettingsPanel.getCompressionButton(owner).setEnabled(SiteSettingsPanel.getCompressionCheckBox(owner).isSelected());
	}
}
