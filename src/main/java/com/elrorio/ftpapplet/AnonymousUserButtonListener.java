/*
 * Browse handler that opens a file chooser on the panel's parent and copies the absolute path of
 * the chosen file into the panel's anonymous-user field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/** The browse button of the login options: puts the chosen file's path into the field beside it. */
class AnonymousUserButtonListener implements ActionListener {

    final SiteSettingsPanel panel;

    AnonymousUserButtonListener(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        // Directories cannot be picked, so the field only ever receives a file path.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Any answer other than approve, such as cancel or closing the chooser, leaves the field
        // unchanged.
        if (chooser.showOpenDialog(panel.getParent()) == JFileChooser.APPROVE_OPTION) {
            SiteSettingsPanel.getAnonUserField(panel).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
