/*
 * Forwards a button action to the site manager dialog's close routine, using the dialog captured
 * at construction.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  CloseActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.closeDialog(this.dialog);
  }
}
