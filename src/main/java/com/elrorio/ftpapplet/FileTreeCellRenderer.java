/*
 * Renders file tree nodes with the default label and selection look, then replaces the icon with a
 * folder or a non-folder image chosen per node.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FileTreeCellRenderer
    extends DefaultTreeCellRenderer {

    final FileTreeFrame fileTree;
    
    private static final String[] iconPaths = {
        "".intern(), 
        "".intern(),
    };
    
    FileTreeCellRenderer(FileTreeFrame fileTree) {
        this.fileTree = fileTree;
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus); 

        // With debugging on, folders fall through and end with the non-folder icon. An image icon
        // is loaded from the class resources on every render.
        if (isFolderNode(value)) {
            setIcon(new ImageIcon(FileTreeFrame.class.getResource(iconPaths[0])));
            if (!FtpAppletController.debugEnabled) {
                return this;
            }
        }
        setIcon(new ImageIcon(FileTreeFrame.class.getResource(iconPaths[1])));

        return this;
    }
    
    private boolean isFolderNode(Object value) {
        // Every tree node must be a FileNode; any other value throws ClassCastException.
        FileNode entry = (FileNode) value;
        return entry.isFolder();
    }
}
