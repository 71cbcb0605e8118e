/*
 * Holds one int value in a public final field, set once by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A number, wire id 23.
 */
public class SingleIntMessage extends Message {

    public final int value;

    public SingleIntMessage(int value) {
        this.value = value;
    }
}
