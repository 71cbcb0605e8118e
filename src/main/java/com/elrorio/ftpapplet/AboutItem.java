/*
 * Menu item whose execute shows a message box, with both its title and its body looked up through
 * the controller's getText.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Help menu: tells what the program is. */
public class AboutItem extends ActionBase implements Command {

    public AboutItem(ActionListener listener, FtpAppletController settings, String text) {
        super(listener, settings, text);
    }

    public void execute() {
        settings.showMessage(settings.getText("About"), settings.getText("FTP, FTPS and SFTP file transfer client"));
    }
}
