/*
 * Toolbar button that asks the controller to queue the current remote selection for download.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The button that queues the selected remote files for download; enabled while connected. */
public class DownloadButton extends ToolButton implements Command {

    public DownloadButton(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
        // Registered with the controller at construction, so the controller holds a reference to
        // this button.
        settings.registerActionButton(this);
    }

    public void execute() {
        settings.queueSelection(true);
    }
}
