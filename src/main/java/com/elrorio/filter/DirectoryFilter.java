/*
 * Accepts directories whose name passes a Matcher, as a java.io.FileFilter for listing a folder.
 * accept checks that the path is a directory before it asks the matcher about the bare name, so
 * plain files are turned away without touching the matcher. While the shared
 * RegexMatcherFactory.verbose switch is on, the directory test alone decides and the matcher is
 * skipped.
 */
package com.elrorio.filter;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

    /**
     * Sees only the last name element, never the full path; the constructor rejects null through
     * Assert.notNull.
     */
    private final Matcher matcher;
    private static final String PREFIX;

    // decodes the prefix used by toString
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with one of five keys chosen by its index modulo 5, so index 7 uses
        // the key of slot 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        PREFIX = new String(chars).intern();
    }

    public DirectoryFilter(Matcher matcher) {
        Assert.notNull(matcher);
        this.matcher = matcher;
    }

    public boolean accept(File file) {
        // Read once per call, so another thread flipping the switch mid-call cannot split the
        // decision between the two branches.
        boolean verbose = RegexMatcherFactory.verbose;
        boolean accepted = file.isDirectory();
        if (!verbose) {
            if (!accepted) {
                return false;
            }
            // getName yields only the last element, e.g. /tmp/logs gives logs.
            accepted = matcher.matches(file.getName());
        }
        if (verbose) return accepted;
        if (accepted) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        // The matcher's own toString supplies the middle part.
        return PREFIX + matcher + '}';
    }
}
