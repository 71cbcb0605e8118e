package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item of the remote pane: removes the selected entries. */
public class SeventhMenuItem extends ActionBase implements Command {

    public SeventhMenuItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        settings.showDeleteDialog();
    }
}
