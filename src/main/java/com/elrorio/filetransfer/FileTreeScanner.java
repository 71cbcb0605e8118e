/*
 * Builds a tree that mirrors a directory hierarchy, either on local disk or on a remote server
 * reached through a RemoteClient. Each node holds one directory and the files directly inside it,
 * and subdirectories become child trees, built depth-first by recursion. The remote scan relies on
 * the client's current directory: it changes into each subdirectory, lists it, recurses, then
 * returns to the parent, and at the end goes back to where the client started. Those directory
 * changes must stay paired, because every remote listing reads whatever directory the client is in
 * at that moment.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.tree.Tree;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;

public class FileTreeScanner {

    private static final String DIRECTORY_CHECK_MESSAGE = decode("");

    public static Tree<TreeNode<File>> scanTree(File directory) {
        // The argument must already be a directory; otherwise Assert.isTrue is given this message.
        Assert.isTrue(directory.isDirectory(), DIRECTORY_CHECK_MESSAGE);
        FileListing<File> files = splitLocalEntries(directory);
        Tree<TreeNode<File>> tree = Tree.of(new TreeNode<File>(directory, files.files));

        addLocalSubtrees(files.directories, tree);
        return tree;
    }
    
    public static Tree<TreeNode<RemoteFile>>
    scanRemoteTree(String remoteDirectory, RemoteClient client) throws TransferException {
        // Saved so the client can be returned to its starting directory once the scan completes.
        String origin = client.getCurrentDirectory();
        client.changeDirectory(remoteDirectory);
        FileListing<RemoteFile> files = splitRemoteEntries(client);
        // No listing entry describes the start directory itself, so the root item is built from
        // the path alone, with the current time and fixed flag values.
        RemoteFile item = new RemoteFile(remoteDirectory, "", true, false, 0, new Date(),
            true, true);
        Tree<TreeNode<RemoteFile>> tree = Tree.of(new TreeNode<RemoteFile>(item, files.files));

        // If a TransferException escapes here, the restore below is skipped and the client stays
        // in whichever directory it had reached.
        addRemoteSubtrees(files.directories, tree, client);
        client.changeDirectory(origin);
        return tree;
    }

    private static FileListing<File> splitLocalEntries(File directory) {
        Collection<File> contents = new LinkedList<File>();
        Collection<File> localDirectories = new LinkedList<File>();

        // listFiles returns null on an I/O error or a non-directory, which the loop treats as an
        // empty listing.
        File[] entries = directory.listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            // The two checks are independent, so an entry that is neither a directory nor a
            // regular file lands in neither list.
            if (entry.isDirectory()) {
                localDirectories.add(entry);
            }
            if (entry.isFile()) {
                contents.add(entry);
            }
        }
        return new FileListing<File>(localDirectories, contents);
    }

    private static FileListing<RemoteFile> splitRemoteEntries(RemoteClient client) throws TransferException {
        Collection<RemoteFile> contents = new LinkedList<RemoteFile>();
        Collection<RemoteFile> remoteDirectories = new LinkedList<RemoteFile>();

        // Lists the client's current directory, so the caller must have changed into the target
        // first; each element is cast to RemoteFile.
        Enumeration entries = client.listEntries();

        while (entries.hasMoreElements()) {
            RemoteFile entry = (RemoteFile) entries.nextElement();

            // Unlike the local split, every non-directory entry is treated as a file.
            if (entry.isDirectory()) {
                remoteDirectories.add(entry);
            } else {
                contents.add(entry);
            }
        }
        return new FileListing<RemoteFile>(remoteDirectories, contents);
    }

    private static void addLocalSubtrees(
        Collection<File> directories, Tree<TreeNode<File>> tree) {
        for (File subDirectory : directories) {
            FileListing<File> files = splitLocalEntries(subDirectory);
            Tree<TreeNode<File>> child = tree.addChild(new TreeNode<File>(subDirectory, files.files));

            addLocalSubtrees(files.directories, child);
        }
    }

    private static void addRemoteSubtrees(
        Collection<RemoteFile> directories, Tree<TreeNode<RemoteFile>> tree, RemoteClient client)
            throws TransferException {
        for (RemoteFile subDirectory : directories) {
            // returnToParent at the end of this iteration undoes the change, which assumes
            // subDirectory sits directly beneath the current directory.
            client.changeDirectory(subDirectory.getPath());

            FileListing<RemoteFile> files = splitRemoteEntries(client);
            Tree<TreeNode<RemoteFile>> child = tree.addChild(new TreeNode<RemoteFile>(subDirectory, files.files));

            addRemoteSubtrees(files.directories, child, client);
            client.returnToParent();
        }
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // Index 4 falls to the default branch and uses key 55; index 9 does too.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
