/*
 * Maps Enter and Escape in the password field onto the dialog's confirm and cancel actions.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Enter in the password field confirms the dialog, Escape cancels it. */
class PasswordKeyListener extends KeyAdapter {

    final PasswordDialog dialog;

    PasswordKeyListener(PasswordDialog dialog, Placeholder placeholder) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // A fresh listener is made for each key press and is called with a null event; every
            // other key falls through unhandled.
            new ConfirmButtonListener(dialog).actionPerformed(null);
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            new CancelButtonListener(dialog).actionPerformed(null);
        }
    }
}
