/*
 * Action listener that copies a check box's selection state onto the panel's anonymous-login
 * fields through a static setter.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** Turns the fields of the login options on while their check box is selected. */
class AnonymousToggleListener implements ActionListener {

    final SiteSettingsPanel panel;

    AnonymousToggleListener(SiteSettingsPanel panel, Placeholder placeholder) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // The event source must be a JCheckBox, or this cast fails; its new state goes straight to
        // the panel.
        SiteSettingsPanel.setAnonFieldsEnabled(panel, ((JCheckBox) event.getSource()).isSelected());
    }
}
