package com.elrorio.util;

import java.io.IOException;

/**
 * Turns a caught exception into the <code>IOException</code> a method throws.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Returns <code>cause</code> itself when it is an <code>IOException</code>, else an
     * <code>IOException</code> that wraps it.
     */
    public static IOException wrap(Throwable cause) {
        if (cause instanceof IOException) {
            return (IOException) cause;
        }
        return new IOException(cause.toString(), cause);
    }
}
