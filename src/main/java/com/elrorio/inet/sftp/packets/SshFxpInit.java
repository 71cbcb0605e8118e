/*
 * Represents the packet that begins the SFTP connection; its only field is a protocol version.
 * readFrom reads a single uint32 version with no request id before it. writeTo writes the type as
 * one byte followed by the version, without going through the superclass writer. accept forwards
 * the packet to the dispatcher's onSshFxpInit callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * The SshFxpInit packet begins the SFTP connection.  There is no response.
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {

    public final static int TYPE = 1;
    private final int version;
    private static final String TEXT;

    // Decodes the text constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    /**
     * Constructs packet with parameters provided.
     * @param version version to set
     */
    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    /**
     * Gets version.
     * @return version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Skipping super.writeTo keeps any id out of the output, which matches readFrom reading no id.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        Assert.notNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    /**
     * Appends the version number after a label rebuilt at class load by XOR with a five-key cycle,
     * so version 3 renders as the label followed by "3".
     */
    public String toString() {
        return TEXT + version;
    }
}
