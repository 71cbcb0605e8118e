/*
 * Forwards a button action to the site manager dialog's edit routine for the selected entry, using
 * the captured dialog.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  EditActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.editSelected(this.dialog);
  }
}
