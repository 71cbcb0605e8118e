/*
 * Wraps a File so a JTree can show it. Leaf status and children come from the file system, and the
 * child list is built only once.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/** A local file or folder in the folder tree; a folder reads its entries when the tree first asks for them. */
public class FileNode extends DefaultMutableTreeNode {

    private File file;
    private boolean loaded;

    public FileNode(File file) {
        super(file);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    @Override
    public boolean isLeaf() {
        return !isFolder();
    }

    @Override
    public int getChildCount() {
        if (!loaded) {
            // Set before listing, so a folder whose listFiles returns null stays empty and is
            // never read again. Later changes on disk are not picked up.
            loaded = true;
            File[] files = file.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File child : files) {
                    // Hidden entries are left out; the rest keep the sorted path order.
                    if (!child.isHidden()) {
                        add(new FileNode(child));
                    }
                }
            }
        }
        return super.getChildCount();
    }

    @Override
    public String toString() {
        // A filesystem root such as "/" has an empty name, so its path is shown instead.
        return file.getName().length() > 0 ? file.getName() : file.getPath();
    }
}
