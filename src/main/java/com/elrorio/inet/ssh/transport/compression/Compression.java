/*
 * Transforms payloads in one direction; Transport calls it for every packet once NEWKEYS has
 * switched that direction.
 */
package com.elrorio.inet.ssh.transport.compression;

/**
 * Compression of the SSH packet payloads, one direction per instance.
 */
public abstract class Compression {
    public static boolean flag;

    private final String algorithm;

    protected Compression(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Prepares this compression for one direction.
     *
     * @param mode 1 compresses, any other value decompresses
     */
    public void init(int mode) {
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Transport passes the whole payload here before padding when sending.
     */
    public abstract byte[] update(byte[] data);

    /**
     * Transport passes the payload slice of a decrypted packet here when receiving.
     */
    public abstract byte[] update(byte[] data, int offset, int length);
}
