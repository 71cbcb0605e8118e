/*
 * Popup command that selects every row of the remote or the local pane's table.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item: selects every row of the pane. */
public class SelectAllItem extends ActionBase implements Command {

    private boolean extended;

    public SelectAllItem(ActionListener listener, FtpAppletController settings, String text, boolean extended) {
        super(listener, settings, text);
        this.extended = extended;
    }

    public void execute() {
        // getPane picks the pane by the flag; selectAll is JTable's own method.
        settings.getPane(extended).getTable().selectAll();
    }
}
