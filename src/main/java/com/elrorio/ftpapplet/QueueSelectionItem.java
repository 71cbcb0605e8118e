/*
 * Popup menu command that hands the selection of one pane to the controller's queue.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Popup item: queues the selected files, for download in the remote (extended) pane, else for upload. */
public class QueueSelectionItem extends ActionBase implements Command {

    private boolean extended;

    public QueueSelectionItem(ActionListener listener, FtpAppletController settings, String text, boolean extended) {
        super(listener, settings, text);
        this.extended = extended;
    }

    public void execute() {
        // true means the remote pane and queues downloads; false means the local pane and queues
        // uploads.
        settings.queueSelection(extended);
    }
}
