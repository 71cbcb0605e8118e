/*
 * Shows each transfer mode in a list as its translated text, drawn by one shared default list
 * renderer.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Shows the transfer modes of the site panel by their texts. */
class TransferModeRenderer implements ListCellRenderer {

    final SiteSettingsPanel panel;
    private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

    TransferModeRenderer(SiteSettingsPanel panel, Placeholder placeholder) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // null shows as empty text; any other value is looked up by its toString through the
        // controller's getText.
        String text = value == null ? "" : SiteSettingsPanel.getSettings(panel).getText(value.toString());
        // Delegating keeps the default look, the selection colors and the focus border.
        return renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
