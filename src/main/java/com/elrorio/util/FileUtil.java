package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Local file trees: recursive listings and paths relative to a base directory.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Returns the paths of all files under <code>dir</code>, its sub-directories included.
     */
    public static Vector listFiles(File dir) {
        Vector paths = new Vector();
        collect(dir, false, paths);
        return paths;
    }

    /**
     * Returns the paths of all directories under <code>dir</code>, parents before their children.
     */
    public static Vector listDirectories(File dir) {
        Vector paths = new Vector();
        collect(dir, true, paths);
        return paths;
    }

    private static void collect(File dir, boolean directories, Vector paths) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                if (directories) {
                    paths.addElement(entry.getPath());
                }
                collect(entry, directories, paths);
            } else if (!directories) {
                paths.addElement(entry.getPath());
            }
        }
    }

    /**
     * Returns the path of the directory that holds <code>file</code>, relative to <code>root</code>:
     * "" when it is <code>root</code> itself, null when it is not under <code>root</code>.
     */
    public static String relativeDirectory(File root, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null) {
            return null;
        }
        return relative(root.getAbsolutePath(), parent.getAbsolutePath(), false);
    }

    /**
     * Returns the path of <code>file</code> relative to <code>base</code>, comparing the canonical
     * paths; "" when both are the same, null when <code>file</code> is not under <code>base</code>.
     */
    public static String relativePath(File base, File file, boolean ignoreCase) throws IOException {
        return relative(base.getCanonicalPath(), file.getCanonicalPath(), ignoreCase);
    }

    private static String relative(String base, String path, boolean ignoreCase) {
        if (path.length() == base.length() && path.regionMatches(ignoreCase, 0, base, 0, base.length())) {
            return "";
        }
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) {
            return null;
        }
        return path.substring(prefix.length());
    }
}
