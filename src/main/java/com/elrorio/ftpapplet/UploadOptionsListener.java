/*
 * One listener serves the upload tab's check box and its two browse buttons, telling them apart by
 * the event source. The check box switches eleven of the panel's components on or off together.
 * Each browse button opens its matching file chooser and copies the chosen path into its matching
 * field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * The upload tab of the site panel: its check box turns the tab's fields on or off, its two buttons choose the
 * local and the remote path.
 */
class UploadOptionsListener implements ActionListener {

    final SiteSettingsPanel panel;

    UploadOptionsListener(SiteSettingsPanel panel, Placeholder placeholder) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Any check box counts as the tab's switch, while the buttons are matched by identity.
        if (source instanceof JCheckBox) {
            // Labels are switched along with the fields, so the whole tab greys out as one.
            boolean enabled = ((JCheckBox) source).isSelected();
            SiteSettingsPanel.getLocalTextLabel(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalTextField(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalPathLabel(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalPathField(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalBrowseButton(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalPasswordLabel(panel).setEnabled(enabled);
            SiteSettingsPanel.getLocalPasswordField(panel).setEnabled(enabled);
            SiteSettingsPanel.getRemoteLabel(panel).setEnabled(enabled);
            SiteSettingsPanel.getRemotePathField(panel).setEnabled(enabled);
            SiteSettingsPanel.getRemoteBrowseButton(panel).setEnabled(enabled);
            SiteSettingsPanel.getRememberCheckBox(panel).setEnabled(enabled);
        } else if (source == SiteSettingsPanel.getLocalBrowseButton(panel)) {
            choose(SiteSettingsPanel.getLocalFileChooser(panel), SiteSettingsPanel.getLocalPathField(panel));
        } else if (source == SiteSettingsPanel.getRemoteBrowseButton(panel)) {
            choose(SiteSettingsPanel.getRemoteFileChooser(panel), SiteSettingsPanel.getRemotePathField(panel));
        }
    }

    private void choose(JFileChooser chooser, JTextField field) {
        // The chooser is parented to the panel's parent; on cancel or error the field keeps its
        // text.
        if (chooser.showOpenDialog(panel.getParent()) == JFileChooser.APPROVE_OPTION) {
            // The absolute path replaces the whole text of the field.
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
