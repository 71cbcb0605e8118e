/*
 * Carries two strings, both fixed at construction in public final fields.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * Two texts, wire id 7.
 */
public class StringPairMessage extends Message {

    public final String first;
    public final String second;

    public StringPairMessage(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
