/*
 * Carries a name string and its value string, both fixed at construction in public final fields.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A name and its value, wire id 18.
 */
public class NamedPairMessage extends Message {

    public final String name;
    public final String value;

    public NamedPairMessage(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
