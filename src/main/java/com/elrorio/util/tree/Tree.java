/*
 * A mutable tree node that holds a value and an ordered list of child nodes. Nodes are made only
 * through of, for the root, and addChild, below it.
 */
package com.elrorio.util.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tree of values: a value and the subtrees below it.
 */
public class Tree<T> {

    private final T value;
    private final List<Tree<T>> children = new ArrayList<Tree<T>>();

    private Tree(T value) {
        this.value = value;
    }

    public static <T> Tree<T> of(T root) {
        return new Tree<T>(root);
    }

    /**
     * Adds a subtree holding <code>child</code> and returns it.
     */
    public Tree<T> addChild(T child) {
        // Returns the new child node so callers can keep adding beneath it.
        Tree<T> tree = new Tree<T>(child);
        children.add(tree);
        return tree;
    }

    public T getValue() {
        return value;
    }

    public List<Tree<T>> getChildren() {
        // A read-only view: it shows later additions, but children can be added only through
        // addChild and never removed.
        return Collections.unmodifiableList(children);
    }
}
