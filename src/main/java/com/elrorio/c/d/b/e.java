package com.elrorio.c.d.b;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers held as {@code long}: it starts at its minimum and steps by the given amount.
 */
public class e extends JSpinner {

    public e(long minimum, long maximum, long step) {
        super(new SpinnerNumberModel(Long.valueOf(minimum), Long.valueOf(minimum), Long.valueOf(maximum),
                Long.valueOf(step)));
    }

    /** Shows the value. */
    public void a(long value) {
        setValue(Long.valueOf(value));
    }

    /** The value shown. */
    public long c() {
        return ((Number) getValue()).longValue();
    }
}
