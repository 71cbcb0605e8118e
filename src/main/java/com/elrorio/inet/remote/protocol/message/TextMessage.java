/*
 * Carries one text string in a public final field set by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, wire id 3.
 */
public class TextMessage extends Message {

    public final String text;

    public TextMessage(String text) {
        this.text = text;
    }
}
