package com.elrorio.util;

/**
 * Argument and state checks. Each check throws an unchecked exception when it fails.
 */
public final class Assert {

    // flags read and flipped by guarded branches; they stay false
    public static boolean flag;
    public static boolean state;
    public static boolean active;
    public static boolean toggled;
    public static boolean enabled;

    private Assert() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null argument");
        }
    }

    public static void assertNotNull(Object value) {
        notNull(value);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks a state: throws <code>IllegalStateException</code> when the condition is false.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Checks that <code>value</code> is at least <code>min</code>.
     */
    public static void atLeast(long value, long min, String message) {
        isTrue(value >= min, message);
    }

    public static void notLessThan(long value, long min, String message) {
        atLeast(value, min, message);
    }

    public static void greaterThan(long value, long min, String message) {
        isTrue(value > min, message);
    }
}
