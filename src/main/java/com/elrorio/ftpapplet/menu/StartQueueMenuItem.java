/*
 * A popup action that, when run as a Command, calls startQueue on the controller it holds as
 * settings.
 */
package com.elrorio.ftpapplet.menu;

import com.elrorio.ftpapplet.ActionBase;
import com.elrorio.ftpapplet.Command;
import com.elrorio.ftpapplet.FtpAppletController;

import java.awt.event.ActionListener;

/** Popup item of the local pane: starts the transfer queue. */
public class StartQueueMenuItem extends ActionBase implements Command {

    public StartQueueMenuItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    /**
     * Reached through the Command interface, so a listener can run it without knowing its class.
     */
    public void execute() {
        settings.startQueue();
    }
}
