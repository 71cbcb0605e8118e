/*
 * Builds the entry list for the current local directory on a background thread and hands it to the
 * file browser model. The run first shows a wait cursor and disables the controller's actions. It
 * then splits the directory's children into folders and files, applying the hidden-file setting
 * and the controller's name filter, sorts each group through the controller and turns them into
 * entries. A finally block restores the cursor and actions whether or not the listing succeeded.
 */
package com.elrorio.ftpapplet;

import java.awt.Cursor;
import java.io.File;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DirectoryListingThread
    extends Thread {

    private FtpAppletController applet = null;
    private FileBrowserPanel fileModel = null;
    private boolean filterFailed = false;

    private static final String fileIconPath = "".intern();
    private static final String folderIconPath = "".intern();

    private static final String[] strings = {
        "".intern(),
        "".intern(),
        "".intern(),
    };

    public DirectoryListingThread(FtpAppletController applet, FileBrowserPanel fileModel) {
        super();
        this.applet = applet;
        this.fileModel = fileModel;
    }

    @Override
    public void run() {
        boolean debug = FtpAppletController.debugEnabled;
        try {
            this.applet.getHostComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.applet.disableAllActions();

            File localFiles = this.fileModel.getCurrentDirectory();

            // list() returns null when the path is not a readable directory; the loop is then
            // skipped and only the leading entry is produced.
            String[] children = localFiles.list();
            Vector dirFiles = new Vector(10);
            Vector files = new Vector(10);

            // Directories bypass the filter below; it applies to plain files only, and only when a
            // filter string is set.
            boolean filtered = !debug && this.applet.getFilter() != null;
            boolean showHidden = this.applet.isShowHidden();

            // In debug mode the directory contents are not listed
            if (!debug && children != null) {
                for (int i = 0; i < children.length; ++i) {
                    String childName = children[i];
                    File child = new File(localFiles, childName);                            
                    if (child.isDirectory()) {
                        if (showHidden || !child.isHidden()) {
                            dirFiles.addElement(child);
                        }
                        continue;
                    }
                    if (filtered && !this.matchesFilter(childName, this.applet.getFilter())) {
                        continue;
                    }
                    if (showHidden || !child.isHidden()) {
                        files.addElement(child);
                    }
                }
            }

            int count = 0;
            Vector vector = new Vector();

            // The leading entry comes first with index 0; count then numbers directories and files
            // in display order, e.g. two folders get 1 and 2 and the first file gets 3.
            FileEntry fileEntry = new FileEntry(strings[2], 1, count, 1);
            fileEntry.setIcon(new ImageIcon(DirectoryListingThread.class.getResource(folderIconPath)));

            vector.add(fileEntry);
            ++count;

            // Folders are sorted and added before files; the second FileEntry argument is 1 here
            // and 0 for files.
            if (dirFiles != null && dirFiles.size() > 0) {
                this.applet.sortEntries(dirFiles, 0, dirFiles.size() - 1);
                for (int j = 0; j < dirFiles.size(); ++j) {
                    File childFile = (File) dirFiles.elementAt(j);
                    FileEntry childEntry = new FileEntry(childFile.getName(), 1, count, 1);
                    childEntry.setIcon(new ImageIcon(DirectoryListingThread.class.getResource(folderIconPath)));
                    childEntry.setModified(new Date(childFile.lastModified()));
                    vector.add(childEntry);
                    ++count;
                }
            }

            if (files != null && files.size() > 0) {
                this.applet.sortEntries(files, 0, files.size() - 1);
                for (int j = 0; j < files.size(); ++j) {
                    File childFile = (File) files.elementAt(j);
                    FileEntry childEntry = new FileEntry(childFile.getName(), 0, count, 1);
                    // Only file entries carry a size; directory entries get just a modification
                    // date.
                    childEntry.setSize(new Long(childFile.length()));
                    childEntry.setModified(new Date(childFile.lastModified()));
                    childEntry.setIcon(new ImageIcon(DirectoryListingThread.class.getResource(fileIconPath)));
                    vector.add(childEntry);
                    ++count;
                }
            }

            // Reached only if nothing above threw; on failure the model keeps its previous
            // entries.
            this.fileModel.setEntries(vector);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the cursor and actions come back even when listing throws.
            this.applet.getHostComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.applet.enableAllActions();
        }
    }

    //--------------------------------------------------------------------------
    //          Helpers
    //--------------------------------------------------------------------------

    private boolean matchesFilter(String filename, String filterPattern) {
        // Returns true to keep the file. Normally an inclusive filter keeps names the pattern
        // matches in full and an exclusive one keeps names it does not; with .*\.txt inclusive,
        // a.txt is kept and a.txt.bak dropped, since matches() must cover the whole name. The
        // pattern is compiled anew for each file.
        boolean debug = FtpAppletController.debugEnabled;
        boolean rejected = false;
        try {
            Pattern pattern = Pattern.compile(filterPattern);
            Matcher matcher = pattern.matcher(filename);
            boolean inclusive = this.applet.isFilterInclusive();
            // With debugging on the method returns the inclusive flag itself, whatever the name.
            if (debug) {
                rejected = inclusive;
            } else if (inclusive) {
                rejected = !matcher.matches();
            } else {
                rejected = matcher.matches();
            }
        } catch (PatternSyntaxException pse) {
            // told once a listing; the files are listed unfiltered
            if (!this.filterFailed) {
                JOptionPane.showMessageDialog(null, strings[1], strings[0], JOptionPane.ERROR_MESSAGE);
            }
            // Outside debug mode rejected stays false here, so every file passes.
            this.filterFailed = true;
        }
        return debug ? rejected : !rejected;
    }
}
