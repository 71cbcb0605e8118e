/*
 * Carries one label string, fixed at construction in a public final field.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A label, wire id 16.
 */
public class LabelMessage extends Message {

    public final String label;

    public LabelMessage(String label) {
        this.label = label;
    }
}
