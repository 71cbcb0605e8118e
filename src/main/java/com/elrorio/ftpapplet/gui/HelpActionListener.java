/*
 * Forwards a button action to the site manager dialog's help routine, using the dialog captured at
 * construction.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpActionListener implements ActionListener {
  final SiteManagerDialog dialog;

  HelpActionListener(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    SiteManagerDialog.showHelp(this.dialog);
  }
}
