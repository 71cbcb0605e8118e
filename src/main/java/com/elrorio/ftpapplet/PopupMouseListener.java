package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Provides mouse listener glue for activating the 
 * attached holder's popup menu.
 */
class PopupMouseListener extends MouseAdapter {

	/**
	 * The holder that this mouse listener is 
	 * providing popup services for.
	 */
	final LogPanel owner;

	/**
	 * Instantiates the receiver, a new mouse listener for a specified 
	 * menu holder instance.
	 * 
	 * @param controller the menu holder that this class will provide
	 * popup menu support for.
	 */
	public PopupMouseListener(LogPanel controller) {
		super();
		this.owner = controller;
	}

	/** Activates the associated holder's popup menu. */
	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			LogPanel.getPopupMenu(owner).show(event.getComponent(), event.getX(), event.getY());
		}
	}
}
