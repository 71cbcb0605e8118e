/*
 * Implements ToolbarStateListener by turning off the dialog's edit, open and delete buttons,
 * leaving the new button as it is.
 */
package com.elrorio.ftpapplet.gui;

class ToolbarDisabler implements ToolbarStateListener {
  final SiteManagerDialog dialog;

  ToolbarDisabler(SiteManagerDialog dialog) {
    this.dialog = dialog;
  }

  public void disable() {
    SiteManagerDialog.getEditButton(this.dialog).setEnabled(false);
    SiteManagerDialog.getOpenButton(this.dialog).setEnabled(false);
    SiteManagerDialog.getDeleteButton(this.dialog).setEnabled(false);
  }
}
