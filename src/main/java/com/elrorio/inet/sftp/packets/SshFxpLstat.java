/*
 * Asks for the attributes of an object named by a path, not by a handle. readFrom reads the
 * request id and then the path as an SSH string decoded with the given encoding. writeTo encodes
 * the path with that same encoding after the superclass output, so both ends must use one encoding
 * for names to round-trip. accept forwards to onSshFxpLstat, and toString appends the path to a
 * label rebuilt at class load.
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
 * The SshFxpLstat packet is used to obtain attributes of an object opened.
 */
public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public final static int TYPE = 7;
    private final String path;
    private static final String TEXT;

    // Decodes the text constant
    static {
        // The label is restored by XORing every character with one of five keys, selected by its
        // index modulo 5, then interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path bytes are turned into a String using the caller's encoding.
        SftpPacket result = new SshFxpLstat(SshString.readValue(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param path path of object
     */
    public SshFxpLstat(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Gets path.
     * @return path.
     */
    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    public String toString() {
        return TEXT + path;
    }
}
