/*
 * Makes closing the transfer settings dialog call close, which hides the dialog and keeps it for
 * reuse.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowHideAdapter extends WindowAdapter {

	final TransferSettingsDialog frame;

	WindowHideAdapter(TransferSettingsDialog frame) {
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		frame.close();
	}
}
