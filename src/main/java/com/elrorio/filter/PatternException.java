/*
 * Checked wrapper that carries the underlying compile failure as its cause.
 */
package com.elrorio.filter;

/**
 * Thrown when a pattern cannot be compiled.
 */
public class PatternException extends Exception {

    public PatternException(Exception cause) {
        super(cause);
    }
}
