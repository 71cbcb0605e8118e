/*
 * Carries a name, a value measured in a Unit and two flags, all public and final, so a message
 * never changes once it is built.
 */
package com.elrorio.inet.remote.protocol.message;

import com.elrorio.util.Unit;

/**
 * A name, a quantity in a unit and two flags, wire id 20.
 */
public class ExtendedMessage extends Message {

    public final String name;
    public final long value;
    public final Unit unit;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ExtendedMessage(String name, long value, Unit unit, boolean firstFlag, boolean secondFlag) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
