/*
 * Gathers one block's bytes into a fixed array and records in a BitSet which bytes have arrived;
 * write refuses pieces outside the block or overlapping bytes already held, so each byte is
 * written at most once.
 */
package com.elrorio.inet.transport.pacing;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.BitSet;

/**
 * One block of a stream, put together from pieces that may come in any order.
 */
class Chunk {

    private final int index;
    private final byte[] data;
    private final BitSet received;

    Chunk(int index, int total) {
        this.index = index;
        this.data = new byte[total];
        this.received = new BitSet(total);
    }

    /**
     * Puts a piece in place; false when it does not fit in the chunk or has come before.
     */
    boolean write(int offset, byte[] payload) {
        int end = offset + payload.length;
        if (offset < 0 || end > data.length) {
            return false;
        }
        int first = received.nextSetBit(offset);
        // Any received bit inside the piece's range means overlap: with bytes 0 to 499 held, a
        // 200-byte piece at 400 is refused, while one at 500 is taken.
        if (first != -1 && first < end) {
            return false;
        }
        System.arraycopy(payload, 0, data, offset, payload.length);
        received.set(offset, end);
        return true;
    }

    boolean isComplete() {
        // A chunk whose total is zero is complete as soon as it is made.
        return received.cardinality() == data.length;
    }

    int getIndex() {
        return index;
    }

    /**
     * The parts that have arrived, as pairs of start and length, in order.
     */
    int[] getParts() {
        // With bits 0 to 99 and 200 to 299 set, the result is {0, 100, 200, 100}.
        int[] parts = new int[0];
        int start = received.nextSetBit(0);
        while (start != -1) {
            int end = received.nextClearBit(start);
            parts = Arrays.copyOf(parts, parts.length + 2);
            parts[parts.length - 2] = start;
            parts[parts.length - 1] = end - start;
            start = received.nextSetBit(end);
        }
        return parts;
    }

    void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }
}
