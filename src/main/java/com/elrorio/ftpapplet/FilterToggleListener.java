/*
 * Reads the selected state of the check box that fired the event. It then sets the panel's filter
 * field and size spinner to that state, reaching them through SiteSettingsPanel's static
 * accessors.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** Turns the filter field and the size limit on while the filter check box is selected. */
class FilterToggleListener implements ActionListener {

    final SiteSettingsPanel panel;

    FilterToggleListener(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // The cast requires this listener to be attached only to a JCheckBox; any other event
        // source throws ClassCastException.
        boolean enabled = ((JCheckBox) event.getSource()).isSelected();
        SiteSettingsPanel.getFiltersField(panel).setEnabled(enabled);
        SiteSettingsPanel.getMaxSizeSpinner(panel).setEnabled(enabled);
    }
}
