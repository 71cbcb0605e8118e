/*
 * Carries one text string in a public final field set by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, wire id 10.
 */
public class NamedStringMessage extends Message {

    public final String text;

    public NamedStringMessage(String text) {
        this.text = text;
    }
}
