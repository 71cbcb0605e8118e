/*
 * A popup menu Command that opens the parent of the controller's current local directory.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.io.File;

/** Popup item of the local pane: goes to the parent folder. */
public class ParentFolderItem extends ActionBase implements Command {

    public ParentFolderItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        // getAbsoluteFile comes first because a relative path such as "docs" has no parent of its
        // own; for /home/u/docs the result is /home/u.
        File parent = settings.getLocalDirectory().getAbsoluteFile().getParentFile();
        // At a filesystem root getParentFile returns null, and the command then does nothing.
        if (parent != null) {
            settings.openLocalDirectory(parent);
        }
    }
}
