/*
 * Carries a request to read the attributes of an open file, identified only by its server handle.
 * readFrom reads the request id, then the handle as an SSH string. writeTo emits the handle after
 * the superclass output, so both sides agree on a single-field body. accept hands the packet to
 * the dispatcher's onSshFxpFstat callback, and toString renders the handle bytes behind two labels
 * rebuilt in a static block.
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
 * The SshFxpFstat packet represents SSH_FXP_FSTAT packet that is used to read attribute values of file opened.
 */
public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;
    private final byte[] handle;
    private static final String[] TEXTS;

    // Decodes the text constants
    static {
        // Both labels are produced by XORing each character with a key picked by its index modulo
        // 5, then interned; toString prints them in index order.
        String[] texts = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 78;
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
                    key = 81;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[1] = new String(chars).intern();
        TEXTS = texts;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket result = new SshFxpFstat(SshString.readValue(in));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param handle handle of file
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        // The array is kept as passed in, so getHandle returns the same instance.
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

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(TEXTS[0]);
        buffer.append(TEXTS[1]);
        // Bytes print as signed decimals separated by single spaces, so {10, -128} gives "10
        // -128". If SftpFileAttributes.controlFlag is set, the loop stops after the first byte.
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
