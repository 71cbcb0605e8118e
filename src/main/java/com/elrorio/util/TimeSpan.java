/*
 * An immutable amount paired with a TimeUnit. It converts to milliseconds and prints as the amount
 * and the lower-case unit name, e.g. "5 seconds".
 */
package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * An amount of time in a unit.
 */
public class TimeSpan {

    public final long amount;
    public final TimeUnit unit;

    public TimeSpan(long amount, TimeUnit unit) {
        Assert.notNull(unit);
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * Returns a span of <code>seconds</code> seconds.
     */
    public static TimeSpan of(long seconds) {
        return new TimeSpan(seconds, TimeUnit.SECONDS);
    }

    public long toMillis() {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
        return unit.toMillis(amount);
    }

    public String toString() {
        return amount + " " + unit.name().toLowerCase();
    }
}
