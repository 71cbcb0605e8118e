/*
 * Listener for the password dialog's cancel button.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel of the password dialog: closes it unconfirmed. */
class CancelButtonListener implements ActionListener {

    final PasswordDialog dialog;

    CancelButtonListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // The flag is cleared before dispose, so code that reads it once the dialog closes sees
        // the refusal.
        PasswordDialog.setConfirmed(dialog, false);
        dialog.dispose();
    }
}
