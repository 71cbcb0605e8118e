package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to save on the settings dialog given at construction; the event
 * itself is ignored.
 */
class SaveActionListener implements ActionListener {

	final TransferSettingsDialog target;

	SaveActionListener(TransferSettingsDialog target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		target.save();
	}

}
