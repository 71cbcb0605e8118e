/*
 * Carries one string value in a public final field set by the constructor.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, wire id 12.
 */
public class StringMessage extends Message {

    public final String value;

    public StringMessage(String value) {
        this.value = value;
    }
}
