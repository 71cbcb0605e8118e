/*
 * Keeps a sliding window of chunk indexes from next up to next + size, and moves the complete run
 * that starts at next into a queue, advancing next. Every method is synchronized, so the socket
 * thread that adds and the thread that writes can share it.
 */
package com.elrorio.inet.transport.pacing;

import java.util.Queue;
import java.util.TreeMap;

/**
 * The window of chunks being received: it holds up to its size of chunks from the next one to be written on, and
 * hands on the complete ones in order.
 */
class Buffer {

    private final int size;
    private final TreeMap<Integer, Chunk> chunks = new TreeMap<Integer, Chunk>();
    /**
     * Index of the first chunk not yet handed on; it only grows.
     */
    private int next;

    Buffer(int size) {
        this.size = size;
    }

    synchronized Chunk get(int index) {
        return chunks.get(index);
    }

    /**
     * Whether a chunk of that index may be started now.
     */
    synchronized boolean canCreate(int index) {
        return index >= next && index < next + size && !chunks.containsKey(index);
    }

    synchronized void add(Chunk chunk) {
        chunks.put(chunk.getIndex(), chunk);
    }

    /**
     * Moves the complete chunks that come next, in order, to the queue while it takes them.
     */
    synchronized void drainTo(Queue<Chunk> queue) {
        Chunk chunk = chunks.get(next);
        // Stops at the first missing or incomplete chunk, or when the full queue refuses one; e.g.
        // next 3, with 3 and 4 complete and 5 partial, hands on 3 and 4 and leaves next at 5.
        while (chunk != null && chunk.isComplete() && queue.offer(chunk)) {
            chunks.remove(next);
            chunk = chunks.get(++next);
        }
    }

    /**
     * Whether every chunk begun has been handed on.
     */
    synchronized boolean isEmpty() {
        return chunks.isEmpty();
    }

    /**
     * Whether the chunk of that index has been handed on.
     */
    synchronized boolean isDone(int index) {
        return index < next;
    }
}
