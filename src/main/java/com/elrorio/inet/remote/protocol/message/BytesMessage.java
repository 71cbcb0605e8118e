/*
 * Holds a byte array in a final field, like ByteArrayMessage, as a distinct message type.
 */
package com.elrorio.inet.remote.protocol.message;

/**
 * A block of bytes, wire id 25.
 */
public class BytesMessage extends Message {

    public final byte[] data;

    public BytesMessage(byte[] data) {
        this.data = data;
    }
}
