/*
 * Feeds up to a given number of bytes from a stream into a CRC32, in chunks of at most 8192 bytes,
 * and returns the checksum.
 */
package com.elrorio.inet.cookie;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Computes the CRC-32 of a stream, as servers do for their checksum command.
 */
public class ChecksumCalculator {

	/**
	 * Reads at most length bytes of the stream.
	 *
	 * @return the CRC-32 of the bytes read.
	 */
	public long compute(InputStream in, long length) throws IOException {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		long left = length;
		int n;
		// Each read asks for the smaller of 8192 and what is left, so a length of 10000 asks for
		// 8192, then 1808. The loop stops early at end of stream. A length of zero reads nothing
		// and returns 0, the CRC-32 of no bytes. The stream is left open.
		while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
			crc.update(buf, 0, n);
			left -= n;
		}
		return crc.getValue();
	}
}
