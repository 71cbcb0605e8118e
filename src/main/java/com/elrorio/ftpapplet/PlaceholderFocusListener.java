/*
 * When a text field in the site settings panel loses focus, this ticks the panel's auto-mode check
 * box if the field's text equals a fixed literal, and clears it otherwise.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class PlaceholderFocusListener extends FocusAdapter {

    final SiteSettingsPanel panel;
	private static final String matchText;

    // Literal is stored XOR-masked with a five-value key
    static {
        char[] chars = "".toCharArray();
        int[] key = { 61, 64, 8, 73, 80 };
        for (int i = 0; i < chars.length; i++) chars[i] ^= key[i % 5];
        matchText = new String(chars).intern();
    }

    PlaceholderFocusListener(SiteSettingsPanel sitesettingspanel) {
        super();
        panel = sitesettingspanel;
    }

    public void focusLost(FocusEvent focusevent) {
        // The cast requires the listener to be attached only to JTextField components; any other
        // source throws ClassCastException.
        JTextField source = (JTextField)focusevent.getSource();

        // The comparison is exact and case-sensitive, with no trimming.
        if(!source.getText().equals(matchText))
            SiteSettingsPanel.getAutoModeCheckBox(panel).setSelected(false);
        else
            SiteSettingsPanel.getAutoModeCheckBox(panel).setSelected(true);
    }
}
