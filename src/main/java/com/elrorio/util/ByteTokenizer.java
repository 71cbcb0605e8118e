package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteString} at delimiters, like <code>StringTokenizer</code> does with a string.
 * The delimiter is either a set of single bytes, each of which ends a token (empty tokens are
 * skipped), or one byte sequence as a whole (every token is returned, also empty ones).
 */
public class ByteTokenizer implements Enumeration {

    private final ByteString data;
    private final byte[] delimiter;
    private final boolean sequence;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    /**
     * @param data             the bytes to split
     * @param delimiter        the delimiter bytes
     * @param sequence         true: <code>delimiter</code> is one byte sequence; false: each of its bytes is a delimiter
     * @param returnDelimiters true: the delimiters are returned as tokens too
     */
    public ByteTokenizer(ByteString data, byte[] delimiter, boolean sequence, boolean returnDelimiters) {
        Assert.notNull(data);
        Assert.notNull(delimiter);
        this.data = data;
        this.delimiter = delimiter.clone();
        this.sequence = sequence;
        this.returnDelimiters = returnDelimiters;
        if (!sequence) {
            skipDelimiters();
        }
    }

    public ByteTokenizer(ByteString data, byte[] delimiter, boolean sequence) {
        this(data, delimiter, sequence, false);
    }

    public ByteTokenizer(ByteString data, byte[] delimiter) {
        this(data, delimiter, false, false);
    }

    public boolean hasMoreElements() {
        return position < data.length() || delimiterNext;
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteString nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        if (delimiterNext) {
            delimiterNext = false;
            int end = position + delimiterLength(position);
            ByteString token = data.substring(position, end);
            position = end;
            return token;
        }
        int end = position;
        while (end < data.length() && delimiterLength(end) == 0) {
            end++;
        }
        ByteString token = data.substring(position, end);
        if (end == data.length()) {
            position = end;
        } else if (returnDelimiters) {
            position = end;
            delimiterNext = true;
        } else {
            position = end + delimiterLength(end);
            if (!sequence) {
                skipDelimiters();
            }
        }
        return token;
    }

    // length of the delimiter at offset, 0 if there is none
    private int delimiterLength(int offset) {
        if (sequence) {
            return data.regionMatches(offset, delimiter) ? delimiter.length : 0;
        }
        byte b = data.byteAt(offset);
        for (int i = 0; i < delimiter.length; i++) {
            if (delimiter[i] == b) {
                return 1;
            }
        }
        return 0;
    }

    private void skipDelimiters() {
        if (returnDelimiters) {
            return;
        }
        while (position < data.length() && delimiterLength(position) > 0) {
            position++;
        }
    }
}
