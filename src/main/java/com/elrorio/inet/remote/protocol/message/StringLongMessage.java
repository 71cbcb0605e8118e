/*
 * Pairs a text with a long value, both fixed at construction in public final fields.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text and a number, wire id 19.
 */
public class StringLongMessage extends Message {

    public final String text;
    public final long value;

    public StringLongMessage(String text, long value) {
        this.text = text;
        this.value = value;
    }
}
