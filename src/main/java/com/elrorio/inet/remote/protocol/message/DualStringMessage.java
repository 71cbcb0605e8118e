/*
 * Carries two strings, both in final fields fixed at construction.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * Two texts, wire id 15.
 */
public class DualStringMessage extends Message {

    public final String first;
    public final String second;

    public DualStringMessage(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
