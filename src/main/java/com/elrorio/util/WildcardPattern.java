/*
 * Wraps a non-null pattern string and hands every match to FileWalker.matchesWildcard, so the
 * matching rules live in that one place.
 */
package com.elrorio.util;

/**
 * A file-name wildcard: <code>?</code> matches one character, <code>*</code> any run of characters,
 * and <code>|</code> separates alternatives. The matching is that of {@link FileWalker}.
 */
public class WildcardPattern {

    private final String pattern;

    public WildcardPattern(String pattern) {
        Assert.notNull(pattern);
        this.pattern = pattern;
    }

    public boolean matches(String name) {
        return FileWalker.matchesWildcard(pattern, name);
    }

    public String toString() {
        return pattern;
    }
}
