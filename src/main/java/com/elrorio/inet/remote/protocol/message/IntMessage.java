/*
 * Holds one int value as an immutable message, set once by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A number, wire id 21.
 */
public class IntMessage extends Message {

    public final int value;

    public IntMessage(int value) {
        this.value = value;
    }
}
