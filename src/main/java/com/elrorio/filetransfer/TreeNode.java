/*
 * Pairs one item with a collection of its children; FileTreeScanner puts a directory in each node
 * with the files directly inside it as children.
 */
package com.elrorio.filetransfer;

import java.util.Collection;

/**
 * Simplistic tree node.
 *
 */
public class TreeNode<T> {

    public final T item;
    public final Collection<T> children;
    private static final String[] STRINGS = {decode(""), decode("")};

    /**
     * Both values are stored as passed, without copying.
     */
    public TreeNode(T item, Collection<T> children) {
        this.item = item;
        this.children = children;
    }

    @Override
    public String toString( ) {
        // Builds the text from the two decoded labels, the item's and the collection's toString,
        // and a closing brace.
        return STRINGS[1] + item + STRINGS[0] + children + '}';
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        // Index 8 gives 8 % 5 = 3 and key 8, so each run of five chars reuses the same five keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
