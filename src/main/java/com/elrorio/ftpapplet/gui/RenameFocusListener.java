/*
 * Finishes an in-place rename of a site tree node when its text field loses focus. focusGained
 * records the selected path and builds a SettingsStore from its node. focusLost finds that name in
 * the file tree and stops if it is gone or the text is unchanged. Otherwise it renames through the
 * tree, sets the new name on both nodes, and commits. Any exception is shown in a message dialog.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

class RenameFocusListener implements FocusListener {
  private TreePath selectedPath;
  private SettingsStore selectedNode;
  final SiteTreeCellEditor cellEditor;

  RenameFocusListener(SiteTreeCellEditor cellEditor) {
    this.cellEditor = cellEditor;
  }

  public void focusGained(FocusEvent e) {
    this.selectedPath = SiteTreePanel.getTree(this.cellEditor.treePanel).getSelectionPath();
    this.selectedNode = new SettingsStore(
        (SettingsStore) this.selectedPath.getLastPathComponent());
  }

  public void focusLost(FocusEvent e) {
    int flag = SettingsStore.controlFlag;

    try {
      // Looks the node up by the name recorded at focus time; a null result means it no longer
      // exists, so nothing is renamed.
      SettingsStore currentNode = SiteTreePanel.getFileTree(this.cellEditor.treePanel).findNode(
          this.selectedNode.getNodeName());

      if (flag == 0)
        if (currentNode == null) {
          return;
        }
      DefaultTreeCellEditor.DefaultTextField editor = (DefaultTreeCellEditor.DefaultTextField) e
          .getSource();
      String newNodeName = editor.getText();

      SettingsStore existingNode = SiteTreePanel.getFileTree(this.cellEditor.treePanel).findNode(
          this.selectedNode.getNodeName());

      if (flag == 0) {
        if (newNodeName.equals(this.selectedNode.getNodeName())) {
          return;
        }
        SiteTreePanel.getFileTree(this.cellEditor.treePanel).renameNode(this.selectedNode, -1, newNodeName);

        this.selectedNode.setNodeName(newNodeName);

        // existingNode was found by the old name, so it is the tree's own entry; renaming it keeps
        // the tree in step with the recorded node.
        existingNode.setNodeName(newNodeName);
      }

      // Reached after a rename while controlFlag is zero, since the unchanged case returns early.
      SiteTreePanel.getFileTree(this.cellEditor.treePanel).commit();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage());
    }
  }
}
