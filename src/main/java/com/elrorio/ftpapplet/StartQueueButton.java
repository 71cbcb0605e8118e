/*
 * Toolbar button that starts the transfer queue. Like UploadButton, it registers itself with the
 * controller when it is created.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class StartQueueButton extends ToolButton implements Command {

	public StartQueueButton(ActionListener listener, FtpAppletController settings, String displayName) {
		super(listener, settings, displayName);
		settings.registerActionButton(this);
	}

	public void execute() {
		settings.startQueue();
	}
}
