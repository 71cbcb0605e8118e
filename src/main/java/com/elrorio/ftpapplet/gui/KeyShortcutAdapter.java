/*
 * Maps an Enter key press to the action of whichever site manager button raised it. Each step
 * compares the event source with one button getter. On a match it calls that dialog action and
 * returns. Otherwise keyCode is reused as a 1/0 match flag for the next button: open, close, help,
 * edit, new, and finally delete. While SettingsStore.controlFlag is zero, keys other than Enter
 * are ignored.
 */
package com.elrorio.ftpapplet.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutAdapter extends KeyAdapter {
   final SiteManagerDialog dialog;

   private KeyShortcutAdapter(SiteManagerDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void keyPressed(KeyEvent e) {
      int flag = SettingsStore.controlFlag;

      int keyCode = e.getKeyCode();
      // Enter runs the action of the button that has the focus
      if (flag == 0) {
         if (keyCode != KeyEvent.VK_ENTER) {
            return;
         }
         // From here on keyCode holds 1 when the source is the open button and 0 otherwise, so
         // later checks test it as a yes/no value.
         keyCode = e.getSource().equals(SiteManagerDialog.getOpenButton(this.dialog)) ? 1 : 0;
      }

      if (flag == 0) {
         if (keyCode != 0) {
            SiteManagerDialog.openSelected(this.dialog);
            return;
         }
         keyCode = (e.getSource().equals(SiteManagerDialog.getCloseButton(this.dialog))) ? 1 : 0;
      }

      if (flag == 0) {
         if (keyCode != 0) {
            SiteManagerDialog.closeDialog(this.dialog);
            return;
         }
         keyCode = (e.getSource().equals(SiteManagerDialog.getHelpButton(this.dialog))) ? 1 : 0;
      }

      if (flag == 0) {
         if (keyCode != 0) {
            SiteManagerDialog.showHelp(this.dialog);
            return;
         }
         keyCode = (e.getSource().equals(SiteManagerDialog.getEditButton(this.dialog))) ? 1 : 0;
      }

      if (flag == 0) {
         if (keyCode != 0) {
            SiteManagerDialog.editSelected(this.dialog);
            return;
         }
         keyCode = (e.getSource().equals(SiteManagerDialog.getNewButton(this.dialog))) ? 1 : 0;
      }

      if (flag == 0) {
         if (keyCode != 0) {
            SiteManagerDialog.createNew(this.dialog);
            return;
         }
         keyCode = (e.getSource().equals(SiteManagerDialog.getDeleteButton(this.dialog))) ? 1 : 0;
      }
      if (keyCode != 0)
         SiteManagerDialog.deleteSelected(this.dialog);
   }

   /**
    * The HelpActionListener argument is not stored; only the dialog is kept.
    */
   KeyShortcutAdapter(SiteManagerDialog dialog, HelpActionListener listener) {
      this(dialog);
   }
}
