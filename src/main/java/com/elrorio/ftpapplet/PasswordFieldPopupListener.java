/*
 * Opens the password field's Cut/Copy/Paste popup wherever the platform's popup gesture happens.
 * It checks both mouse press and mouse release for that gesture.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the password field's Cut/Copy/Paste popup on the popup trigger. */
class PasswordFieldPopupListener extends MouseAdapter {

    final ClipboardPasswordField field;

    PasswordFieldPopupListener(ClipboardPasswordField field, Placeholder placeholder) {
        this.field = field;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release are checked because platforms differ in which of the two reports
        // the popup trigger.
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // The menu is fetched from the field on every show and placed at the click point, in
            // the clicked component's coordinates.
            ClipboardPasswordField.getPopupMenu(field).show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
