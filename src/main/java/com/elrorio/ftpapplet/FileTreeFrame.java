/*
 * Assembles the folder tree window: a tree with no model, and Open, Reload and Close buttons under
 * it. A FileTreeController fills the tree and reports the selection back to this frame, which acts
 * as its StateListener, so Open is enabled only while a folder is chosen. Open and Reload delegate
 * to that controller, while Close and the window's close box go through the window helpers.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** A window with the local folder tree; Open shows the chosen folder in the local pane. */
public class FileTreeFrame extends BaseFrame implements StateListener {

    private JButton openButton;

    public FileTreeFrame(FtpAppletController settings, File start) {
        setTitle(settings.getText("Folders"));
        // The model is left null here because the controller's constructor installs the real one.
        JTree tree = new JTree((TreeModel) null);
        tree.setCellRenderer(new FileTreeCellRenderer(this));
        openButton = new JButton(settings.getText("Open"));
        // The tree's root is the root of the file system holding the start folder. For example, a
        // relative start "docs" is first made absolute against the working directory, and the root
        // of that path becomes the top of the tree. openButton must exist before this line,
        // because the controller's constructor reloads and calls onDeselected, which disables it.
        FileTreeController controller = new FileTreeController(this, settings, tree, this, start.getAbsoluteFile().toPath().getRoot().toFile());
        openButton.addActionListener(new FileTreeOpenListener(controller));
        JButton reloadButton = new JButton(settings.getText("Reload"));
        reloadButton.addActionListener(new FileTreeReloadListener(controller));
        JButton closeButton = new JButton(settings.getText("Close"));
        closeButton.addActionListener(new CloseButtonListener(new WindowController(this)));
        addWindowListener(new WindowCloseAdapter(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(openButton);
        buttons.add(reloadButton);
        buttons.add(closeButton);
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Fixed size of 320 by 420 pixels; the window is then centred on the applet or frame that
        // hosts the client.
        setSize(320, 420);
        setLocationRelativeTo(settings.getHostComponent());
    }

    public void onSelected(FileTreeController controller) {
        // Called by the controller whenever the selection becomes a folder.
        openButton.setEnabled(true);
    }

    public void onDeselected(FileTreeController controller) {
        // Called after each reload and whenever the selection is empty or is a plain file.
        openButton.setEnabled(false);
    }
}
