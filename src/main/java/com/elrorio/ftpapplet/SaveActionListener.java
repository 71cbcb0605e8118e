package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {

	final ActionHandler target;

	SaveActionListener(ActionHandler target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		target.save();
	}

}
