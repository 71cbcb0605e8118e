/*
 * Reacts to the site settings check box: outside debug mode, checking it clears and disables the
 * password field and unchecking it enables the field again.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

class PasswordToggleListener
    implements ActionListener {
        
    final SiteSettingsPanel passwordPanel;
        
    PasswordToggleListener(SiteSettingsPanel passwordPanel) {
        this.passwordPanel = passwordPanel;
    }        
    
    public void actionPerformed(ActionEvent e) {
        boolean debug = FtpAppletController.debugEnabled;
        if (!debug && SiteSettingsPanel.getShowPasswordCheckBox(this.passwordPanel).isSelected()) {
            SiteSettingsPanel.getPasswordField(this.passwordPanel).setText("");
        }
        JPasswordField field = SiteSettingsPanel.getPasswordField(this.passwordPanel);
        boolean enabled = SiteSettingsPanel.getShowPasswordCheckBox(this.passwordPanel).isSelected();
        // With debugging on the field's text is kept and its enabled state follows the check box
        // directly instead of inverted.
        if (!debug) {
            enabled = !enabled;
        }
        field.setEnabled(enabled);
    }
}
