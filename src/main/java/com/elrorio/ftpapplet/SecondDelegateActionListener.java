package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondDelegateActionListener implements ActionListener {

	final WindowController target;

	SecondDelegateActionListener(WindowController target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		WindowController.handleAction(target);
	}
}
