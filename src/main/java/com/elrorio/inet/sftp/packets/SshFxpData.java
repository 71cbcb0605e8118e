package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SshFxpData packet represents the SSH_FXP_DATA response to a read request.
 */
public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;
    private final byte[] data;
    private static final String TEXT;

    // Decodes the text constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TEXT = new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpData(id, SshString.readValue(in));
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /**
     * Constructs packet with parameters provided.
     * @param data data block
     */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Constructs packet with parameters provided.
     * @param data data block
     * @param data_offset start offset in data block
     * @param data_length destination block length
     */
    public SshFxpData(byte[] data, int data_offset, int data_length) {
        super(TYPE);
        this.data = new byte[data_length];
        System.arraycopy(data, data_offset, this.data, 0, this.data.length);
    }

    /**
     * Gets data block.
     * @return data block.
     */
    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    public String toString() {
        return TEXT;
    }
}
