/*
 * Relays the Reload button to the folder tree controller, which rebuilds the tree from its root
 * and leaves nothing selected.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileTreeReloadListener implements ActionListener {

	final FileTreeController target;

	FileTreeReloadListener(FileTreeController target) {
		this.target = target;
	}

	/**
	 * Asks the controller to reload.
	 * 
	 * @param e the event.
	 */
	public void actionPerformed(ActionEvent e) {
		target.reload();
	}
}
