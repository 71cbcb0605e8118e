package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateActionListener implements ActionListener {

	final Controller target;

	DelegateActionListener(Controller target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		target.performPrimary();
	}
}
