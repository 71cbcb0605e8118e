/*
 * Tells the site tree panel when the root node becomes selected by checking the last component of
 * the changed path; any other selection is ignored.
 */
package com.elrorio.ftpapplet.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class RootSelectionListener implements TreeSelectionListener {
  final SiteTreePanel panel;

  RootSelectionListener(SiteTreePanel panel) {
    this.panel = panel;
  }

  public void valueChanged(TreeSelectionEvent e) {
    TreePath path = e.getPath();
    SettingsStore node = (SettingsStore) path.getLastPathComponent();

    if (node.isRoot())
      SiteTreePanel.onRootSelected(this.panel);
  }
}
