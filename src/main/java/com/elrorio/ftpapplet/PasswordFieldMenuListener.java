/*
 * The event source is compared with the field's paste and cut items. Paste puts clipboard text
 * over the selection. Any other source copies the selection, and cut then also deletes it.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cut, Copy and Paste of the password field's popup. A password field refuses its own cut and copy, so the
 * selected characters are put on the clipboard here.
 */
class PasswordFieldMenuListener implements ActionListener {

    final ClipboardPasswordField field;

    PasswordFieldMenuListener(ClipboardPasswordField field, Placeholder placeholder) {
        this.field = field;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ClipboardPasswordField.getPasteItem(field)) {
            try {
                String text = ClipboardPasswordField.getClipboardText(field);
                if (text != null) {
                    field.replaceSelection(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // The selection is taken from the char array by start and length: for "secret" with
        // selection 2 to 5 it is "cre", and an empty selection puts an empty string on the
        // clipboard.
        String selected = new String(field.getPassword(), field.getSelectionStart(),
                field.getSelectionEnd() - field.getSelectionStart());
        // The field is passed as the clipboard owner, so it must implement ClipboardOwner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(selected), field);
        if (source == ClipboardPasswordField.getCutItem(field)) {
            field.replaceSelection("");
        }
    }
}
