/*
 * File menu command that opens one transfer settings dialog. The dialog is made together with the
 * item and edits .ftpapplet.properties in the user's home directory.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.io.File;

/** File menu: opens the transfer settings, the site configuration file the program starts with. */
public class TransferItem extends ActionBase implements Command {

    private TransferSettingsDialog options;

    public TransferItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
        // The dialog is built once here, so every execute reopens the same window.
        options = new TransferSettingsDialog(settings, new File(System.getProperty("user.home"), ".ftpapplet.properties"));
    }

    public TransferSettingsDialog getOptions() {
        return options;
    }

    public void execute() {
        options.open();
    }
}
