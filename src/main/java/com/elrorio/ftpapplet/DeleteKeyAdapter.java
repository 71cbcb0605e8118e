/*
 * Turns key presses in the file list into actions: Enter activates the current selection, and
 * releasing Delete opens the delete dialog when the controller allows removal.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyAdapter
    extends KeyAdapter {

    final FileListPanel panel;
    
    DeleteKeyAdapter(FileListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        int keyCode = e.getKeyCode();
        FtpAppletController applet;
        // With debugging on, the Delete-key and permission checks are skipped, so releasing any
        // key whose code is non-zero opens the delete dialog.
        if (!FtpAppletController.debugEnabled) {
            if (keyCode != KeyEvent.VK_DELETE) {
                return;
            }
            applet = FileListPanel.getController(this.panel);
            // Reuses keyCode as the "removal allowed" flag
            keyCode = applet.isAllowRemove() ? 1 : 0;
        }
        if (keyCode == 0) {
            return;
        }
        applet = FileListPanel.getController(this.panel);
        applet.showDeleteDialog();
    }
        
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            FileListPanel.activateSelection(this.panel);
        }
    }    
}
