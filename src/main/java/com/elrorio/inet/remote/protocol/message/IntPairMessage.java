/*
 * Carries two int values, both set once by the constructor and read through public final fields.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * Two numbers, wire id 1.
 */
public class IntPairMessage extends Message {

    public final int first;
    public final int second;

    public IntPairMessage(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
