/*
 * Holds the output of one directory split: the subdirectories, which FileTreeScanner recurses
 * into, and the plain files, which become a node's children.
 */
package com.elrorio.filetransfer;

import java.util.Collection;

/**
 * Helper class for <code>FileTreeScanner</code>.
 *
 */
class FileListing<T> {

    /**
     * Both collections are stored as passed, without copying, so later changes by the caller show
     * through.
     */
    public final Collection<T> directories;
    public final Collection<T> files;
    private static final String[] STRINGS = {decode(""), decode("")};

    FileListing(Collection<T> directories, Collection<T> files) {
        this.directories = directories;
        this.files = files;
    }

    @Override
    public String toString( ) {
        // Joins the two decoded labels with each collection's own toString and closes with a
        // brace.
        return STRINGS[1] + directories + STRINGS[0] + files + '}';
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // The key is picked by index mod 5: index 3 gives 3 % 5 = 3 and key 90, and index 5 wraps
        // back to 82.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
