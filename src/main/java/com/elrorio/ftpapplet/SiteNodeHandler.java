/*
 * Answers the toolbar-state disable call. It marks the site panel for refresh, locks the site and
 * proxy fields, and clears them.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.gui.ToolbarStateListener;

/** Empties and locks the site panel while no site is chosen; choosing one unlocks it again. */
class SiteNodeHandler implements ToolbarStateListener {

    final SiteSettingsPanel panel;

    SiteNodeHandler(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void disable() {
        SiteSettingsPanel.setPendingRefresh(panel, true);
        SiteSettingsPanel.setSiteFieldsEnabled(panel, false);
        SiteSettingsPanel.setProxyEnabled(panel, false);
        SiteSettingsPanel.clearFields(panel);
    }
}
