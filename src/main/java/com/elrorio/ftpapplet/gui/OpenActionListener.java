/*
 * Forwards a button action to the site manager dialog's routine for opening the selected entry,
 * using the captured dialog.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  OpenActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.openSelected(this.dialog);
  }
}
