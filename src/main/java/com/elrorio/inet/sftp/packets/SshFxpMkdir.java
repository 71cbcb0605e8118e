/*
 * Requests creation of a directory at a path, with initial attributes. readFrom reads the request
 * id, then the path as an SSH string in the given encoding, then the attributes. writeTo emits the
 * path and attributes in that order after the superclass output, so the two methods define the
 * same body layout. accept forwards the packet to onSshFxpMkdir, and toString lists the path and
 * attributes behind three labels that a static block rebuilds when the class loads.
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
 * The SshFxpMkdir packet is used to create a new directory.
 */
public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public final static int TYPE = 14;
    private final String path;
    private final SftpFileAttributes attrs;
    private static final String[] TEXTS;

    // Decodes the text constants
    static {
        // Each of the three labels is rebuilt by XORing every character with a key picked by index
        // modulo 5, then interned; toString uses them in the order 2, 0, 1.
        String[] texts = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 36;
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
                    key = 98;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 36;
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
                    key = 81;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        texts[2] = new String(chars).intern();
        TEXTS = texts;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments left to right, so the path is read before the attributes,
        // matching the wire layout.
        SftpPacket result = new SshFxpMkdir(SshString.readValue(in, encoding), SftpFileAttributes.readFrom(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param path path of object
     * @param attrs attributes of object
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        // Path and attributes are both checked with Assert.notNull; both are stored by reference.
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    /**
     * Gets path.
     * @return path.
     */
    public String getPath() {
        return path;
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
        SshString.writeValue(path, encoding, out);
        // Writing the attributes is left to SftpFileAttributes, using the same encoding as the
        // path.
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The output is label 2, label 0 and the path, then label 1 and the attributes' own
        // toString.
        buffer.append(TEXTS[2]);
        buffer.append(TEXTS[0]).append(path);
        buffer.append(TEXTS[1]).append(attrs);
        return buffer.toString();
    }
}
