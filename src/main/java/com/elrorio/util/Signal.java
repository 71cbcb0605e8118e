/*
 * A boolean flag guarded by the object's own monitor. Every setter calls notifyAll, and the two
 * await methods share one loop that waits until the flag has the wanted value or the time runs
 * out. A waiter wakes on every change and checks the value again, so a change that does not match
 * keeps it waiting.
 */
package com.elrorio.util;

/**
 * A flag that threads can wait on: it is either set or cleared. Every change wakes the threads
 * that wait on it; the signal is also its own monitor, so callers may <code>wait</code> on it.
 */
public class Signal {

    private boolean set;

    public Signal(boolean set) {
        this.set = set;
    }

    public synchronized boolean isSet() {
        return set;
    }

    public synchronized boolean isCleared() {
        return !set;
    }

    public synchronized void set(boolean set) {
        this.set = set;
        notifyAll();
    }

    /**
     * Sets the signal.
     */
    public void hold() {
        set(true);
    }

    /**
     * Clears the signal.
     */
    public void release() {
        set(false);
    }

    /**
     * Waits up to <code>timeout</code> milliseconds for the signal to be set; returns whether it is.
     */
    public boolean awaitSet(long timeout) {
        return await(true, timeout);
    }

    /**
     * Waits up to <code>timeout</code> milliseconds for the signal to be cleared; returns whether it is.
     */
    public boolean awaitCleared(long timeout) {
        return await(false, timeout);
    }

    /**
     * The time left is worked out again from a fixed deadline after each wakeup, so early or
     * unrelated wakeups never stretch the total wait. For example, a timeout of 500 with a wakeup
     * after 200 leaves 300. The left > 0 guard matters because wait(0) would block with no limit:
     * a timeout of zero or less never waits and just reports the current value.
     */
    private synchronized boolean await(boolean value, long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (set != value && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers can still see it; waiting stops and
                // the current value is returned.
                Thread.currentThread().interrupt();
                break;
            }
            left = deadline - System.currentTimeMillis();
        }
        return set == value;
    }
}
