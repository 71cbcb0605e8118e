package com.elrorio.util;

import java.io.Closeable;

/**
 * Quiet closing, for the callers of this name; see {@link IoUtils}.
 */
public final class IoUtil {

    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
