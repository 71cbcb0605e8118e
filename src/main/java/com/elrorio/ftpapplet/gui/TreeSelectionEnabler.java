/*
 * Sets which dialog buttons are enabled from the newly selected tree node. While controlFlag is
 * zero, the root allows only new, and a read-only node allows only open. Any other node enables
 * edit, open, delete and new.
 */
package com.elrorio.ftpapplet.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class TreeSelectionEnabler implements TreeSelectionListener {
  final SiteManagerDialog dialog;

  TreeSelectionEnabler(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void valueChanged(TreeSelectionEvent e) {
    int flag = SettingsStore.controlFlag;

    TreePath path = e.getPath();

    SettingsStore node = (SettingsStore) path.getLastPathComponent();

    // This variable first holds whether the node is the root, then is reused for the read-only
    // test.
    boolean selectionValid = node.isRoot();
    if (flag == 0) {
      if (selectionValid) {
        SiteManagerDialog.getEditButton(this.dialog).setEnabled(false);
        SiteManagerDialog.getOpenButton(this.dialog).setEnabled(false);
        SiteManagerDialog.getDeleteButton(this.dialog).setEnabled(false);
        SiteManagerDialog.getNewButton(this.dialog).setEnabled(true);
        return;
      }

      selectionValid = node.isReadOnly();
    }
    if (selectionValid) {
      SiteManagerDialog.getEditButton(this.dialog).setEnabled(false);
      SiteManagerDialog.getNewButton(this.dialog).setEnabled(false);
      SiteManagerDialog.getDeleteButton(this.dialog).setEnabled(false);
      SiteManagerDialog.getOpenButton(this.dialog).setEnabled(true);
      if (flag == 0) {
        return;
      }
    }
    // Reached for a node that is neither the root nor read-only, so every action applies.
    SiteManagerDialog.getEditButton(this.dialog).setEnabled(true);
    SiteManagerDialog.getOpenButton(this.dialog).setEnabled(true);
    SiteManagerDialog.getDeleteButton(this.dialog).setEnabled(true);
    SiteManagerDialog.getNewButton(this.dialog).setEnabled(true);
  }
}
