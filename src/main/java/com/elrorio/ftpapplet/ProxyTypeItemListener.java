/*
 * Updates which proxy fields are enabled whenever the proxy type selection changes.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Turns the proxy fields on or off as the proxy type changes. */
class ProxyTypeItemListener implements ItemListener {

    final SiteSettingsPanel panel;

    ProxyTypeItemListener(SiteSettingsPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        // Runs for every item event, for the deselection of the old type as well as the selection
        // of the new one.
        SiteSettingsPanel.updateProxyFieldState(panel);
    }
}
