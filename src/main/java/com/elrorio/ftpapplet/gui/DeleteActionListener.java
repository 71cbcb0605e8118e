/*
 * Forwards a button action to the site manager dialog's delete routine for the selected entry,
 * using the captured dialog.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  DeleteActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.deleteSelected(this.dialog);
  }
}
