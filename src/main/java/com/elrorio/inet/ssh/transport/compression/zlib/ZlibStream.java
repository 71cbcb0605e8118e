/*
 * Subtypes jzlib's ZStream, inheriting its deflate and inflate, with the deprecation warning
 * suppressed.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.jcraft.jzlib.ZStream;

/**
 * The zlib stream of a {@link ZlibCompression}: jzlib's deflate and inflate.
 */
@SuppressWarnings("deprecation")
public class ZlibStream extends ZStream {
    static int state;
}
