package com.elrorio.util;

/**
 * How much a {@link Logger} writes: nothing, its usual messages, or everything.
 */
public enum LogLevel {
    OFF, DEFAULT, DEBUG
}
