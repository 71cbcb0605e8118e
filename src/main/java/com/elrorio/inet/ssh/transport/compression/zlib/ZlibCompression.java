/*
 * Compresses or decompresses SSH packet data through a ZlibStream, one direction per instance. The
 * direction is fixed either by the boolean constructor or by init after the no-argument
 * constructor. Each update points the stream at the caller's bytes, runs deflate or inflate with a
 * partial flush into one reused 128 KiB buffer, and returns a copy of the bytes written. Input and
 * output positions live in the stream object, so calls on one instance change shared state and
 * must not overlap.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

import com.jcraft.jzlib.JZlib;

public class ZlibCompression extends Compression {

    private boolean compressing;
    private final ZlibStream zlibStream;
    /**
     * 131072 bytes = 128 KiB, the most output one update call can return.
     */
    private static final int OUTPUT_BUFFER_SIZE = 131072;
    private final byte[] outputBuffer;
    public static final String ALGORITHM;

    /**
     * Sets the direction and sets up the stream at once, but only while the static
     * ZlibStream.state is 0.
     */
    public ZlibCompression(boolean compress) {
        super(ALGORITHM);
        compressing = false;
        zlibStream = new ZlibStream();
        outputBuffer = new byte[OUTPUT_BUFFER_SIZE];
        compressing = compress;
        int state = ZlibStream.state;
        if (state == 0) {
            if (compressing)
                initCompressor();
            else
                initDecompressor();
        }
    }

    /**
     * Leaves the stream without deflate or inflate setup; init must be called before update.
     */
    public ZlibCompression() {
        super(ALGORITHM);
        compressing = false;
        zlibStream = new ZlibStream();
        outputBuffer = new byte[OUTPUT_BUFFER_SIZE];
    }

    /**
     * Mode 1 selects compression when ZlibStream.state is 0; any other mode, or a non-zero state,
     * ends in initDecompressor.
     */
    @Override
    public void init(int operationMode) {
        int state = ZlibStream.state;
        if (state == 0) {
            super.init(operationMode);
            if (operationMode == 1) {
                initCompressor();
                return;
            }
        }
        initDecompressor();
    }

    public void initCompressor() {
        // Uses zlib's default compression level.
        zlibStream.deflateInit(JZlib.Z_DEFAULT_COMPRESSION);
        compressing = true;
    }

    public void initDecompressor() {
        zlibStream.inflateInit();
        compressing = false;
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public byte[] update(byte data[]) {
        return update(data, 0, data.length);
    }

    @Override
    public byte[] update(byte data[], int start, int length) {
        // When the static state is non-zero, the code always inflates and skips the result check.
        boolean flag = ZlibStream.state != 0;
        zlibStream.next_in = data;
        zlibStream.next_in_index = start;
        zlibStream.avail_in = length;
        zlibStream.next_out = outputBuffer;
        zlibStream.next_out_index = 0;
        zlibStream.avail_out = OUTPUT_BUFFER_SIZE;
        // Z_PARTIAL_FLUSH forces out all output for this input, so each packet can be decoded by
        // itself on the other side.
        int j = ((!flag) ? compressing ? zlibStream.deflate(JZlib.Z_PARTIAL_FLUSH) : zlibStream.inflate(JZlib.Z_PARTIAL_FLUSH) : zlibStream.inflate(JZlib.Z_PARTIAL_FLUSH));
        if (j != JZlib.Z_OK && !flag)
            throw new RuntimeException(decodedString);
        // Bytes produced equal buffer size minus space left; for example 300 bytes written leaves
        // avail_out at 130772, giving 131072 - 130772 = 300.
        j = (!flag ? OUTPUT_BUFFER_SIZE - zlibStream.avail_out : j);
        // The result is copied because the next update overwrites outputBuffer.
        byte output[] = new byte[j];
        System.arraycopy(outputBuffer, 0, output, 0, j);
        return output;
    }

    /**
     * Message of the RuntimeException thrown when deflate or inflate returns anything but Z_OK.
     */
    private static final String decodedString;

    static {
        // Characters are XORed with keys by position modulo 5 (12, 3, 88, 108, then 38); the
        // second array, built the same way, becomes ALGORITHM.
        char ac[] = "".toCharArray();
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            char ch = ac[i];
            int byte0;
            switch (i % 5) {
            case 0:
                byte0 = 12;
                break;

            case 1:
                byte0 = 3;
                break;

            case 2:
                byte0 = 88;
                break;

            case 3:
                byte0 = 108;
                break;

            default:
                byte0 = 38;
                break;
            }
            ac[i] = (char)(ch ^ byte0);
        }

        decodedString = new String(ac).intern();
        char ac1[] = "".toCharArray();
        int l = ac1.length;
        for (int k = 0; l > k; k++) {
            char ch1 = ac1[k];
            int i1;
            switch (k % 5) {
            case 0:
                i1 = 12;
                break;

            case 1:
                i1 = 3;
                break;

            case 2:
                i1 = 88;
                break;

            case 3:
                i1 = 108;
                break;

            default:
                i1 = 38;
                break;
            }
            ac1[k] = (char)(ch1 ^ i1);
        }

        ALGORITHM = new String(ac1).intern();
    }
}
