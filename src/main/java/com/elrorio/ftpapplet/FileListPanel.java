/*
 * Remote counterpart of FileBrowserPanel. The superclass constructor registers it as the remote
 * pane, and activate is overridden to handle files as well as folders.
 */
package com.elrorio.ftpapplet;

/**
 * The remote file pane: the remote folder's entries, with a popup menu. Delete asks to remove the selected
 * entries; Enter or a double click opens a folder, or fetches a file into a temporary file and opens it.
 */
public class FileListPanel extends FileBrowserPanel {

    public FileListPanel(FtpAppletController controller, PropertyFile resources) {
        super(controller, resources, true);
        getTable().addKeyListener(new DeleteKeyAdapter(this));
    }

    @Override
    void activate() {
        FileEntry entry = getSelectedEntry();
        if (entry == null) {
            return;
        }
        // Type 1 changes into the folder by its bare name; any other type is handed to
        // openRemoteFile as the whole entry.
        if (entry.getType() == 1) {
            controller.changeRemoteDirectory(entry.getName());
        } else {
            controller.openRemoteFile(entry);
        }
    }

    /**
     * Static hooks let package helpers reach the controller and trigger activate.
     */
    static FtpAppletController getController(FileListPanel panel) {
        return panel.controller;
    }

    static void activateSelection(FileListPanel panel) {
        panel.activate();
    }
}
