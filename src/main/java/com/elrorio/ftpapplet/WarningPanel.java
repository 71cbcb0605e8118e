/*
 * A centred panel showing a single warning label in red bold text on the controller's background
 * colour.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningPanel extends JPanel {
    
    private static final String strings = "".intern();

    public WarningPanel(FtpAppletController ftpapplet) {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        setBackground(ftpapplet.getBackgroundColor());
        JLabel label = new JLabel(strings);
        label.setForeground(Color.RED);
        Font font = label.getFont();
        // The int overload changes only the style; 1 is Font.BOLD.
        label.setFont(font.deriveFont(0x1));
        add(label);
    }
}
