/*
 * Toolbar button that queues the local pane's selection for upload; it registers itself with the
 * controller when made.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The button that queues the selected local files for upload. */
public class UploadButton extends ToolButton implements Command {

    public UploadButton(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
        settings.registerActionButton(this);
    }

    public void execute() {
        // false selects the local pane, as it does for QueueSelectionItem.
        settings.queueSelection(false);
    }
}
