/*
 * Combines a text with a long time value and a boolean flag, all fixed in public final fields at
 * construction.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A text, a time and a flag, wire id 22.
 */
public class TaggedStringMessage extends Message {

    public final String text;
    public final long time;
    public final boolean flag;

    public TaggedStringMessage(String text, long time, boolean flag) {
        this.text = text;
        this.time = time;
        this.flag = flag;
    }
}
