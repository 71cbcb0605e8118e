/*
 * A Compression that leaves data unchanged, registered under the ALGORITHM name built when the
 * class loads.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Assert;

public final class NullCompression extends Compression {

    /**
     * Returns the very array passed in, so later changes by the caller show up in the result too.
     */
    @Override
    public byte[] update(byte data[]) {
        return data;
    }

    /**
     * Copies the range into a new array; a negative length throws NegativeArraySizeException and a
     * range past the source end throws IndexOutOfBoundsException.
     */
    @Override
    public byte[] update(byte source[], int srcPos, int length) {
        boolean flag = Compression.flag;
        byte bytes[] = new byte[length];
        System.arraycopy(source, srcPos, bytes, 0, bytes.length);
        if (Assert.active) {
            Compression.flag = !flag;
        }
        return bytes;
    }

    /**
     * Passed to the Compression constructor; set in the static block below.
     */
    public static final String ALGORITHM;

    public NullCompression() {
        super(ALGORITHM);
    }

    static {
        char ac[] = "".toCharArray();
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            char ch = ac[i];
            int byte0;
            switch (i % 5) {
            case 0:
                byte0 = 108;
                break;

            case 1:
                byte0 = 35;
                break;

            case 2:
                byte0 = 72;
                break;

            case 3:
                byte0 = 112;
                break;

            default:
                byte0 = 96;
                break;
            }
            ac[i] = (char)(ch ^ byte0);
        }

        ALGORITHM = (new String(ac)).intern();
    }
}
