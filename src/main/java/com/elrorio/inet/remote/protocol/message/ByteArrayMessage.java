/*
 * Wraps a byte array as a message; the array is held, not copied.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A block of bytes, wire id 11.
 */
public class ByteArrayMessage extends Message {

    public final byte[] data;

    public ByteArrayMessage(byte[] data) {
        this.data = data;
    }
}
