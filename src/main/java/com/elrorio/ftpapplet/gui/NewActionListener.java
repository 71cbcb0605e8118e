/*
 * Forwards a button action to the site manager dialog's routine for creating a new entry, using
 * the captured dialog.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  NewActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.createNew(this.dialog);
  }
}
