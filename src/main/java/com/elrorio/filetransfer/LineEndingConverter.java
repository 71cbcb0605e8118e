/*
 * Rewrites every line end in a byte stream (CR LF, lone LF, lone CR) into one configured ending,
 * on the write or the read side. Both sides feed each byte through one private method that uses a
 * single afterCr flag to spot the LF of a CR LF pair. Since the flag belongs to the instance, each
 * stream needs its own converter.
 */
package com.elrorio.filetransfer;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns each line end of a text (CR LF, LF or CR) into one line ending, as the
 * text is read from or written to a stream.
 */
class LineEndingConverter {

    private final byte[] ending;
    /**
     * Tracks whether the last byte seen was CR, so an LF right after it adds no second ending.
     */
    private boolean afterCr;

    LineEndingConverter(String ending) {
        // The ending is encoded in ISO-8859-1, one byte per char, so only endings made of such
        // characters keep their exact bytes.
        this.ending = ending.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Writes the byte, or the ending for a line end. */
    private void convert(int b, OutputStream out) throws IOException {
        if (b == '\n' && afterCr) {
            // the LF of a CR LF: the CR gave the ending
            afterCr = false;
            return;
        }
        // With ending "\n", the input "a\r\nb" becomes "a\nb", while "\n\r" gives two endings,
        // since a CR after an LF begins a new line end.
        afterCr = b == '\r';
        if (b == '\r' || b == '\n') {
            out.write(ending);
        } else {
            out.write(b);
        }
    }

    /** The stream, its line ends converted as it is written. */
    OutputStream convert(OutputStream out) {
        return new FilterOutputStream(out) {
            public void write(int b) throws IOException {
                // Only write(int) is overridden, so FilterOutputStream's array writes also pass
                // through here one byte at a time.
                convert(b, out);
            }
        };
    }

    /** The stream, its line ends converted as it is read. */
    InputStream convert(final InputStream in) {
        return new InputStream() {
            private final ByteArrayOutputStream converted = new ByteArrayOutputStream();
            private byte[] buffer = new byte[0];
            private int index;

            public int read() throws IOException {
                // One input byte can produce no output (the LF of a CR LF) or several bytes (a
                // multi-byte ending), so the loop keeps reading until a byte is ready or the input
                // ends.
                while (index == buffer.length) {
                    int b = in.read();
                    if (b < 0) {
                        return -1;
                    }
                    // The scratch stream is reset before each conversion, so the buffer holds only
                    // the output of that one input byte.
                    converted.reset();
                    convert(b, converted);
                    buffer = converted.toByteArray();
                    index = 0;
                }
                return buffer[index++] & 0xff;
            }

            public void close() throws IOException {
                in.close();
            }
        };
    }
}
