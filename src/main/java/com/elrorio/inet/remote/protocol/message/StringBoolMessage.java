/*
 * Pairs a text with a boolean flag; both are set once by the constructor and read directly.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text and a flag, wire id 17.
 */
public class StringBoolMessage extends Message {

    public final String text;
    public final boolean flag;

    public StringBoolMessage(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
