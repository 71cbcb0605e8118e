/*
 * A ByteArrayOutputStream that exposes its backing array and byte count without copying, so one
 * buffer can be filled, read in place and cleared again and again.
 */
package com.elrorio.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A reusable in-memory output stream whose bytes can be read in place.
 */
public class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int capacity) {
        super(capacity);
    }

    public void clear() {
        reset();
    }

    /**
     * Returns the backing array; its first {@link #count()} bytes are the content.
     */
    public byte[] data() {
        // The array can be longer than the content, and a write that outgrows it replaces it with
        // a new one, so fetch it again after writing.
        return buf;
    }

    public int count() {
        return count;
    }

    public void copyTo(OutputStream out) throws IOException {
        writeTo(out);
    }
}
