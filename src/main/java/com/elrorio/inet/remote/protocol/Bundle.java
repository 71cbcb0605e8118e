/*
 * Holds one remote listing entry: its name, its BundleType, two flags and two numbers. All fields
 * are public and final, set once here.
 */
package com.elrorio.inet.remote.protocol;

/**
 * One entry of a remote listing: its name, its type, two flags and two numbers.
 */
public class Bundle {

    public final String name;
    public final BundleType type;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final long firstNumber;
    public final long secondNumber;

    public Bundle(String name, BundleType type, boolean firstFlag, boolean secondFlag, long firstNumber,
                  long secondNumber) {
        this.name = name;
        this.type = type;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
    }
}
