/*
 * Maps each unit to a fixed numeric code and maps codes back to units.
 */
package com.elrorio.util;

/**
 * The unit of a numeric value, carried on the wire by its code.
 */
public enum Unit {
    NONE(0), BYTES(1), MILLISECONDS(2), SECONDS(3);

    private final long code;

    Unit(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /**
     * Searches the four constants in turn; a code with no match throws IllegalArgumentException
     * and never returns null.
     */
    public static Unit fromCode(long code) {
        for (Unit unit : values()) {
            if (unit.code == code) {
                return unit;
            }
        }
        throw new IllegalArgumentException("unknown unit code " + code);
    }
}
