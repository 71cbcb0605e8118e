/*
 * A modeless text editor for one configuration file. open reloads the text from disk before
 * showing it. Save writes the text back and asks the controller to load it. Closing the window
 * only hides it, so the same dialog is reused.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The transfer settings window: the site configuration file ("name=value" lines: host, port, user, password,
 * protocol, localdir, remotedir ...) to edit, save and load again.
 */
public class TransferSettingsDialog extends JDialog {

    private FtpAppletController controller;
    private File configFile;
    private JTextArea text = new JTextArea(12, 40);

    public TransferSettingsDialog(FtpAppletController controller, File configFile) {
        super(controller.getOwnerFrame(), controller.getText("Transfer settings"), false);
        this.controller = controller;
        this.configFile = configFile;
        // Together with WindowHideAdapter, closing the window hides the dialog instead of
        // disposing it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowHideAdapter(this));
        JButton reload = new JButton(controller.getText("Reload"));
        reload.addActionListener(new ReloadActionListener(this));
        JButton save = new JButton(controller.getText("Save"));
        save.addActionListener(new SaveActionListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reload);
        buttons.add(save);
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** The configuration file, or {@code null} while there is none. */
    public File getConfigFile() {
        // null when the file is missing or is a directory.
        return configFile.isFile() ? configFile : null;
    }

    public void open() {
        // Reloading first discards any edits left from the last time the window was closed without
        // saving.
        reload();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** Shows the file as it is on disk. */
    void reload() {
        try {
            // ISO-8859-1 maps every byte to one char, so any file loads; a missing file shows as
            // empty text.
            text.setText(configFile.isFile() ? new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.ISO_8859_1) : "");
        } catch (Exception e) {
            // The error is shown under the dialog's title, and the text area keeps its previous
            // contents.
            controller.showMessage(getTitle(), e.toString());
        }
    }

    /** Writes the file and makes its site the one the next login goes to. */
    void save() {
        try {
            // Characters outside ISO-8859-1 are written as '?'; the file is created or
            // overwritten.
            Files.write(configFile.toPath(), text.getText().getBytes(StandardCharsets.ISO_8859_1));
            // Reached only when the write succeeded.
            controller.loadConfiguration(configFile, false);
        } catch (Exception e) {
            controller.showMessage(getTitle(), e.toString());
        }
    }

    void close() {
        setVisible(false);
    }
}
