/*
 * Popup command that reloads the listing of either the remote or the local pane, chosen by the
 * extended flag.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item: lists the pane's folder again. */
public class RefreshItem extends ActionBase implements Command {

    private boolean extended;

    public RefreshItem(ActionListener listener, FtpAppletController settings, String text, boolean extended) {
        super(listener, settings, text);
        this.extended = extended;
    }

    public void execute() {
        if (extended) {
            settings.refreshRemoteView();
        } else {
            settings.refreshLocalTable();
        }
    }
}
