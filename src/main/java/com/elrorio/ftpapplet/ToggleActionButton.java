/*
 * A button command that opens either the new-folder dialog or the delete dialog, chosen by a flag
 * given at construction. With debugEnabled set, it always opens the delete dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ToggleActionButton extends ActionBase implements Command {

	public ToggleActionButton(ActionListener listener, FtpAppletController settings, String actionCommand, boolean isNewFile) {
		super(listener, settings, actionCommand);
		newFolder = isNewFile;
		this.settings = settings;
	}

	public void execute() {
		boolean dbg = FtpAppletController.debugEnabled;
		if (!dbg && newFolder)
			settings.showNewFolderDialog();
		else
			settings.showDeleteDialog();
	}

	/**
	 * True selects the new-folder dialog; being package-visible and non-final, it can be changed
	 * after construction.
	 */
	boolean newFolder = false;

}
