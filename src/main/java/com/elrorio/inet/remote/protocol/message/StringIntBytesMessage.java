/*
 * Bundles a text, an int and a byte array; the array reference is stored as given, so its contents
 * can still change through any other reference to it.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, a number and a block of bytes, wire id 24.
 */
public class StringIntBytesMessage extends Message {

    public final String text;
    public final int number;
    public final byte[] data;

    public StringIntBytesMessage(String text, int number, byte[] data) {
        this.text = text;
        this.number = number;
        this.data = data;
    }
}
