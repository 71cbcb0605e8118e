/*
 * Deadlines are wall-clock instants from System.currentTimeMillis, and one counts as expired from
 * the millisecond it is reached.
 */
package com.elrorio.inet.transport.pacing;

import java.io.InterruptedIOException;

/**
 * Deadlines and waits, in milliseconds.
 */
class Deadlines {

    private Deadlines() {
    }

    static long deadline(long millis) {
        return System.currentTimeMillis() + millis;
    }

    static boolean expired(long deadline) {
        return System.currentTimeMillis() >= deadline;
    }

    static void pause(long millis) throws InterruptedIOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then reports the interruption as an IOException so that
            // I/O callers can handle it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }
}
