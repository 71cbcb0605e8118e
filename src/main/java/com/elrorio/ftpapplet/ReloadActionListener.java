package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to reload on the settings dialog given at construction; the event
 * itself is ignored.
 */
class ReloadActionListener implements ActionListener {

	final TransferSettingsDialog target;

	ReloadActionListener(TransferSettingsDialog target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		target.reload();
	}

}
