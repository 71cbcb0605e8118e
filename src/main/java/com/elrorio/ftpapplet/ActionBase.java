/*
 * Base for menu items: it wires the given listener to the item and keeps the controller so
 * subclasses can use it in their execute methods.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A menu item that tells the given listener when it is picked and works on the controller.
 */
public class ActionBase extends JMenuItem {

    protected FtpAppletController settings;
    /**
     * Holds the same controller as settings, so both names refer to one object.
     */
    protected FtpAppletController session;

    public ActionBase(ActionListener listener, FtpAppletController settings, String text) {
        super(text);
        this.settings = settings;
        this.session = settings;
        addActionListener(listener);
    }
}
