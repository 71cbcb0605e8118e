/*
 * Builds a menu bar with two items, chosen by the local flag, and routes every item's action back
 * through itself. Each item gets this menu as its listener, so actionPerformed runs the execute
 * method of whichever item was picked. The keys array runs parallel to items, which lets
 * refreshLabels look up fresh text after a language change. enableItems and disableItems switch
 * all items together.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * The bar of commands below a file pane: disconnect and reconnect below the local pane, new folder and delete
 * below the remote one.
 */
public class ContextMenu extends JMenuBar implements ActionListener {

    private FtpAppletController controller;
    private ActionBase[] items;
    /**
     * Parallel to items: keys[i] is the text key for items[i], so the two arrays must keep the
     * same length and order.
     */
    private String[] keys;

    public ContextMenu(boolean local, FtpAppletController controller) {
        this.controller = controller;
        if (local) {
            keys = new String[]{"Disconnect", "Reconnect"};
            items = new ActionBase[]{new ConditionalAction(this, controller, controller.getText(keys[0]), false),
                    new ConditionalAction(this, controller, controller.getText(keys[1]), true)};
        } else {
            keys = new String[]{"New folder", "Delete"};
            items = new ActionBase[]{new ToggleActionButton(this, controller, controller.getText(keys[0]), true),
                    new ToggleActionButton(this, controller, controller.getText(keys[1]), false)};
        }
        for (ActionBase item : items) {
            add(item);
        }
    }

    /**
     * Every item added to this menu must implement Command, or this cast throws.
     */
    public void actionPerformed(ActionEvent e) {
        ((Command) e.getSource()).execute();
    }

    public void disableItems() {
        for (ActionBase item : items) {
            item.setEnabled(false);
        }
    }

    public void enableItems() {
        for (ActionBase item : items) {
            item.setEnabled(true);
        }
    }

    public void refreshLabels() {
        for (int i = 0; i < items.length; i++) {
            items[i].setText(controller.getText(keys[i]));
        }
    }
}
