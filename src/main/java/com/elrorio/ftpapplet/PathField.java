/*
 * Wraps a path text field in a panel with the given background. When the field is not in file
 * mode, a button beside it opens a folder tree window at the controller's local directory.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A path field in its panel; beside the local path a button opens the folder tree to pick a folder from.
 */
public class PathField extends JPanel {

    public PathField(final PathTextField field, Color background, final FtpAppletController settings) {
        super(new BorderLayout());
        setBackground(background);
        add(field, BorderLayout.CENTER);
        if (!field.isFileMode()) {
            JButton browse = new JButton("...");
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new tree window is made on every click, starting at whatever local
                    // directory the controller holds at that moment.
                    new FileTreeFrame(settings, settings.getLocalDirectory()).setVisible(true);
                }
            });
            add(browse, BorderLayout.EAST);
        }
    }
}
