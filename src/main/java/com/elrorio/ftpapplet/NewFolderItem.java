/*
 * A popup menu Command that either opens the controller's new-folder dialog, when built with
 * extended true, or calls createLocalFolder directly, when extended is false.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item: makes a new folder in the pane's folder. */
public class NewFolderItem extends ActionBase implements Command {

    private boolean extended;

    public NewFolderItem(ActionListener listener, FtpAppletController settings, String text, boolean extended) {
        super(listener, settings, text);
        this.extended = extended;
    }

    public void execute() {
        if (extended) {
            settings.showNewFolderDialog();
        } else {
            settings.createLocalFolder();
        }
    }
}
