package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item of the remote pane: removes the selected entries. */
public class DeleteItem extends ActionBase implements Command {

    public DeleteItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        settings.showDeleteDialog();
    }
}
