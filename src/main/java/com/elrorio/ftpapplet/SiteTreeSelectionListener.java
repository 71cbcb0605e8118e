/*
 * Passes every selection change in the site tree to the site panel's handler, which fills the
 * panel from the chosen site.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/** Loads the site chosen in the site tree into the site panel. */
class SiteTreeSelectionListener implements TreeSelectionListener {

    final SiteSettingsPanel panel;

    SiteTreeSelectionListener(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(TreeSelectionEvent event) {
        // Also called when a selection is removed, so the handler sees deselections too.
        SiteSettingsPanel.handleTreeSelection(panel, event);
    }
}
