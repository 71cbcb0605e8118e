/*
 * File menu command that saves the program settings through ConfigStore and tells the user the
 * outcome.
 */
package com.elrorio.ftpapplet.gui;

import com.elrorio.ftpapplet.ActionBase;
import com.elrorio.ftpapplet.Command;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConfigStore;
import com.elrorio.ftpapplet.settings.SaveResult;

import java.awt.event.ActionListener;

/** File menu: saves the program's settings (window size, look and feel, language) and tells whether it could. */
public class SaveItem extends ActionBase implements Command {

    public SaveItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        SaveResult result = ConfigStore.save();
        // The result's getSaved chooses between the two translated messages, both shown under the
        // translated title Save.
        settings.showMessage(settings.getText("Save"),
                settings.getText(result.getSaved() ? "The settings are saved." : "The settings could not be saved."));
    }
}
