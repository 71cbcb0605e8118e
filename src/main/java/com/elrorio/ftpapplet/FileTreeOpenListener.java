/*
 * Relays a button press to the folder tree controller's primary action, which opens the chosen
 * folder in the local pane and closes the window.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileTreeOpenListener implements ActionListener {

	final FileTreeController target;

	FileTreeOpenListener(FileTreeController target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		target.performPrimary();
	}
}
