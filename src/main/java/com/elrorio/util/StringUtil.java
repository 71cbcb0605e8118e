/*
 * Null-tolerant string checks. hasText ignores white space and isNotEmpty counts any character;
 * both return false for null.
 */
package com.elrorio.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Tells whether <code>s</code> holds at least one character that is not white space.
     */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
