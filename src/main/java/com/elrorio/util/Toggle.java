/*
 * Holds one shared, mutable static boolean; the class cannot be instantiated.
 */
package com.elrorio.util;

/**
 * Holds a flag read and flipped by guarded branches; it stays false.
 */
public final class Toggle {

    public static boolean state;

    private Toggle() {
    }
}
