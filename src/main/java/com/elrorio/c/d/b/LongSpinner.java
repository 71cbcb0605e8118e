/*
 * A Swing spinner whose model holds Long values, from minimum to maximum.
 */
package com.elrorio.c.d.b;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers held as {@code long}: it starts at its minimum and steps by the given amount.
 */
public class LongSpinner extends JSpinner {

    public LongSpinner(long minimum, long maximum, long step) {
        // The starting value is the minimum, so a maximum below the minimum makes
        // SpinnerNumberModel reject the bounds with an IllegalArgumentException.
        super(new SpinnerNumberModel(Long.valueOf(minimum), Long.valueOf(minimum), Long.valueOf(maximum),
                Long.valueOf(step)));
    }

    /** Shows the value. */
    public void setLongValue(long value) {
        setValue(Long.valueOf(value));
    }

    /** The value shown. */
    public long getLongValue() {
        // The value is read as any Number and converted with longValue.
        return ((Number) getValue()).longValue();
    }
}
