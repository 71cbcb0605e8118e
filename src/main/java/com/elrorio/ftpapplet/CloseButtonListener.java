/*
 * Forwards a button press to WindowController.handleAction for the target it was built with.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {

	final WindowController target;

	CloseButtonListener(WindowController target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		WindowController.handleAction(target);
	}
}
