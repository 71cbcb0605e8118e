/*
 * A popup menu Command that asks the controller for the pane selected by its extended flag, which
 * is fixed at construction, and activates that pane.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item: opens the selected folder (or, in the remote pane, the selected file). */
public class OpenItem extends ActionBase implements Command {

    private boolean extended;

    public OpenItem(ActionListener listener, FtpAppletController settings, String text, boolean extended) {
        super(listener, settings, text);
        this.extended = extended;
    }

    public void execute() {
        settings.getPane(extended).activate();
    }
}
