/*
 * Compares by value, not by when a sample was taken, so sorted samples run from shortest to
 * longest time; isExpired needs the age to exceed the lifetime strictly.
 */
package com.elrorio.inet.transport.pacing;

import com.elrorio.util.TimeSpan;

/**
 * One round-trip time and when it was taken; samples order by time.
 */
class Sample implements Comparable<Sample> {

    final long value;
    private final long taken;

    Sample(long value) {
        this.value = value;
        this.taken = System.currentTimeMillis();
    }

    boolean isExpired(TimeSpan lifetime) {
        return System.currentTimeMillis() - taken > lifetime.toMillis();
    }

    public int compareTo(Sample other) {
        return Long.compare(value, other.value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
