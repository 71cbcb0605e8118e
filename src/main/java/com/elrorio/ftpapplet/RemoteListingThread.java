/*
 * Runs a remote folder listing on its own thread. It may first change folder, then either reuses
 * the rows cached in the controller's visited files for the resulting path or builds them, and
 * hands the rows to the controller to show. Controller actions are disabled for the run and
 * enabled again however it ends, and all work with the client happens while holding the client's
 * monitor.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.RemoteClient;
import com.elrorio.filetransfer.RemoteFile;
import com.elrorio.filetransfer.TransferSession;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the remote folder into the remote pane (after changing to a folder, when one is given). A listing
 * already made of the same folder is shown again from the controller's visited folders.
 */
public class RemoteListingThread extends Thread {

    private FtpAppletController controller;
    private String directory;

    RemoteListingThread(FtpAppletController controller, String directory) {
        this.controller = controller;
        this.directory = directory;
    }

    /** Whether the listing is still under way. */
    public boolean isActive() {
        return isAlive();
    }

    @Override
    public void run() {
        RemoteClient client = controller.getTransfer();
        // With no connection it returns before disabling anything, so nothing needs to be enabled
        // again.
        if (client == null) {
            return;
        }
        controller.disableAllActions();
        try {
            // Holds the client's lock over the change, refresh, cache lookup and listing, so other
            // code synchronizing on the same client waits until the listing is done.
            synchronized (client) {
                if (directory != null) {
                    client.changeDirectory(directory);
                }
                if (client instanceof TransferSession) {
                    ((TransferSession) client).refresh();
                }
                // The cache key is the folder the server reports after the change, not the
                // requested text.
                String path = client.getCurrentDirectory();
                Vector rows = (Vector) controller.getVisitedFiles().get(path);
                if (rows == null) {
                    rows = list(client);
                    controller.getVisitedFiles().put(path, rows);
                }
                controller.showRemoteListing(path, rows);
            }
        } catch (Exception e) {
            // The failure is printed and its message logged to the transfer panel;
            // showRemoteListing is not reached, so no new listing is shown.
            e.printStackTrace();
            controller.getTransferPanel().log(e.getMessage());
        } finally {
            // Runs on success and on failure alike, so once a client was found the actions are
            // never left disabled.
            controller.enableAllActions();
        }
    }

    /** The parent entry, then the folders, then the files, each by name. */
    private Vector list(RemoteClient client) throws Exception {
        Vector<RemoteFile> files = new Vector<RemoteFile>();
        for (Enumeration e = client.listEntries(); e.hasMoreElements(); ) {
            RemoteFile file = (RemoteFile) e.nextElement();
            String name = name(file);
            // The server's own . and .. entries are dropped; a single .. row is added below.
            if (!name.equals(".") && !name.equals("..")) {
                files.add(file);
            }
        }
        // false sorts before true, so folders, whose key !isDirectory is false, come first; within
        // each group names compare case-sensitively.
        files.sort(Comparator.comparing((RemoteFile f) -> !f.isDirectory()).thenComparing(f -> name(f)));
        Vector rows = new Vector();
        // Row 0 is always the parent entry, and each FileEntry is given rows.size(), the index it
        // takes in rows.
        rows.add(new FileEntry("..", 1, 0, 1));
        for (RemoteFile file : files) {
            FileEntry entry = new FileEntry(name(file), file.isDirectory() ? 1 : 0, rows.size(), 1);
            // Only files get a size; every entry gets its modification time.
            if (!file.isDirectory()) {
                entry.setSize(file.getSize());
            }
            entry.setModified(file.getModified());
            rows.add(entry);
        }
        return rows;
    }

    private static String name(RemoteFile file) {
        String path = file.getPath();
        // Returns the text after the last slash, or the whole path when there is none:
        // "/pub/a.txt" gives "a.txt", and "a.txt" stays as it is.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
