/*
 * Backs a folder tree window. It builds a tree model rooted at a fixed folder and watches the
 * tree's selection. It tells a StateListener whether the last selected node is a folder. On the
 * primary action it hands that folder to the controller's local pane and closes the window. The
 * constructor registers the selection listener before the first reload. Every reload installs a
 * new model and reports a deselection, because a new model starts with nothing selected.
 */
package com.elrorio.ftpapplet;

import java.awt.Window;
import java.io.File;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Drives the folder tree: opens the chosen folder in the local pane (the primary action), reads the tree anew,
 * and tells its {@link StateListener} whether a folder is chosen.
 */
public class FileTreeController implements TreeSelectionListener {

    /**
     * The window closed after a folder has been opened.
     */
    private Window window;
    private FtpAppletController settings;
    private JTree tree;
    private StateListener listener;
    /**
     * The folder at the top of every model that reload builds; it stays fixed for the controller's
     * lifetime.
     */
    private File root;

    FileTreeController(Window window, FtpAppletController settings, JTree tree, StateListener listener, File root) {
        this.window = window;
        this.settings = settings;
        this.tree = tree;
        this.listener = listener;
        this.root = root;
        tree.addTreeSelectionListener(this);
        // This first reload already calls listener.onDeselected, so the listener must be ready to
        // take calls before this constructor returns.
        reload();
    }

    private FileNode getSelectedFolder() {
        Object node = tree.getLastSelectedPathComponent();
        // The selected node is cast to FileNode, the type that reload puts at the root. A selected
        // node that is not a folder gives null, exactly as no selection does.
        return node != null && ((FileNode) node).isFolder() ? (FileNode) node : null;
    }

    void performPrimary() {
        FileNode node = getSelectedFolder();
        // With no folder chosen the action does nothing and the window stays open.
        if (node != null) {
            settings.openLocalDirectory(node.getFile());
            // The window is disposed only after the folder has been handed to the local pane.
            window.dispose();
        }
    }

    void reload() {
        // A new model replaces the old one entirely, so the tree's contents are read again from
        // disk and the old selection and expansion are gone.
        tree.setModel(new DefaultTreeModel(new FileNode(root)));
        listener.onDeselected(this);
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Selecting a plain file reports onDeselected, so the listener sees a "selected" state
        // only for folders.
        if (getSelectedFolder() != null) {
            listener.onSelected(this);
        } else {
            listener.onDeselected(this);
        }
    }
}
