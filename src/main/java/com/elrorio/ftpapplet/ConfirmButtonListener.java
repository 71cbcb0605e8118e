/*
 * Listener for the password dialog's OK button.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** OK of the password dialog: keeps the password typed and closes the dialog. */
class ConfirmButtonListener implements ActionListener {

    final PasswordDialog dialog;

    ConfirmButtonListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        PasswordDialog.setConfirmed(dialog, true);
        // The confirmed flag and the password are stored before dispose, so both are ready once
        // the dialog closes. The field's char array is turned into a String here.
        PasswordDialog.setPassword(dialog, new String(PasswordDialog.getPasswordField(dialog).getPassword()));
        dialog.dispose();
    }
}
