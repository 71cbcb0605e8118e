/*
 * Menu item that ends the session and then stops the JVM.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** File menu: ends the session and the program. */
public class ExitItem extends ActionBase implements Command {

    public ExitItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        // Must run before System.exit, which never returns.
        settings.resetSession();
        System.exit(0);
    }
}
