/*
 * Carries a request to set attributes on an already opened file, identified by a server handle
 * rather than a path. readFrom parses the body in wire order (request id, handle as an SSH string,
 * then attributes). writeTo emits the handle and attributes in that same order after the
 * superclass output, so the two methods must change together. accept routes the packet to the
 * dispatcher's onSshFxpFsetstat callback, and toString builds a debug line from three labels that
 * a static block rebuilds at class load.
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
 * The SshFxpFsetstat packet is issued to set attributes of a file object.
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;
    private final byte[] handle;
    private final SftpFileAttributes attrs;
    /**
     * Three labels used only by toString: index 1 comes first, then index 0 before the handle
     * bytes, then index 2 before the attributes.
     */
    private static final String[] TEXTS;

    // Decodes the text constants
    static {
        // Each label is rebuilt by XORing every character with one of five keys, chosen by the
        // character's position modulo 5, and is then interned; all three loops share the same key
        // cycle.
        String[] texts = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 50;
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
                    key = 78;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[2] = new String(chars).intern();
        TEXTS = texts;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        // The id is applied after construction because the public constructor takes no id.
        SftpPacket result = new SshFxpFsetstat(handle, attrs);
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param handle handle of file
     * @param attrs object containing attributes to set
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        // Both arguments are checked with Assert.notNull. The handle array is stored as given, not
        // copied, so later changes by the caller show through getHandle.
        Assert.notNull(handle);
        Assert.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    /**
     * Gets handle.
     * @return binary handle.
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Gets attributes.
     * @return attributes.
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(TEXTS[1]);
        buffer.append(TEXTS[0]);
        // Each byte is appended as a signed decimal because append(byte) widens to int, so a
        // handle {1, -1} prints as "1 -1", with spaces only between bytes.
        for (int i = 0; i < handle.length; ++i) {
            buffer.append(handle[i]);
            // When SftpFileAttributes.controlFlag is set, the string ends right after the first
            // handle byte and never includes the attribute label or the attributes.
            if (SftpFileAttributes.controlFlag)
                return buffer.toString();
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
        }
        buffer.append(TEXTS[2]);
        buffer.append(attrs);
        return buffer.toString();
    }
}
