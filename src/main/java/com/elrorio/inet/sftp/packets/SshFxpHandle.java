/*
 * Wraps the server's reply that hands back a file or directory handle. readFrom reads the request
 * id and then the handle as an SSH string, and passes both to a private constructor. That
 * constructor delegates to the public one and then sets the id. writeTo writes the handle after
 * the superclass output, and there is no dispatcher hook, unlike the request packets. toString
 * prints the handle bytes after two labels rebuilt in a static block.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SshFxpHandle packet represents the SSH_FXP_HANDLE response to a packet that opens a file object.
 * Any handle issued by the server is opaque to the client.
 * The only thing a client is allowed to do with handles is compare them for equality.
 */
public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;
    private final byte[] handle;
    private static final String[] TEXTS;

    // Decodes the text constants
    static {
        // Each of the two labels is restored by XORing every character with one of five keys
        // cycled by index, then interned.
        String[] texts = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[1] = new String(chars).intern();
        TEXTS = texts;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpHandle(id, SshString.readValue(in));
    }

    /**
     * Used only by readFrom, so that a parsed reply keeps the id it arrived with.
     */
    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /**
     * Constructs packet with parameters provided.
     * @param handle handle of object
     */
    public SshFxpHandle(byte[] handle) {
        super(TYPE);
        // Null is rejected through Assert.notNull; the array itself is stored without copying.
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Gets handle.
     * @return binary handle.
     */
    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(TEXTS[0]);
        buffer.append(TEXTS[1]);
        // Each byte prints as a signed decimal (byte 0xFF shows as -1), with spaces between bytes;
        // only the first byte is printed when SftpFileAttributes.controlFlag is set.
        for (int i = 0; i < handle.length; ++i) {
            buffer.append(handle[i]);
            if (SftpFileAttributes.controlFlag)
                break;
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
        }
        return buffer.toString();
    }
}
