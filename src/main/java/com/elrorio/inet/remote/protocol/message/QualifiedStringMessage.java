/*
 * Carries one text string in a public final field set by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, wire id 8.
 */
public class QualifiedStringMessage extends Message {

    public final String text;

    public QualifiedStringMessage(String text) {
        this.text = text;
    }
}
