/*
 * Carries one text string in a public final field set by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, wire id 14.
 */
public class PlainStringMessage extends Message {

    public final String text;

    public PlainStringMessage(String text) {
        this.text = text;
    }
}
