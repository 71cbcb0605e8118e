package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowHideAdapter extends WindowAdapter {

	final ActionHandler frame;

	WindowHideAdapter(ActionHandler frame) {
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		frame.close();
	}
}
