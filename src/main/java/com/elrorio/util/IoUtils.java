package com.elrorio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing of streams and sockets.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes <code>closeable</code> if it is not null.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Closes <code>closeable</code> if it is not null and ignores an error while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException e) {
            // nothing to do
        }
    }
}
