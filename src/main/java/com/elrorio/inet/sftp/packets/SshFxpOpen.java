/*
 * Asks the server to open a file. The request carries a path, a bit mask of SSH_FXF_ flags and
 * initial attributes. readFrom and writeTo handle the fields in the same order: path, flags,
 * attributes. Attributes are always required, even when no creation flag is set. accept hands the
 * packet to PacketDispatcher.onSshFxpOpen.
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
 * The SshFxpOpen packet opens a file for reading or writing; the server answers with a handle or a status.
 */
public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;

    /**
     * The flags are single bits and are combined with OR. For example, READ|WRITE|CREAT is
     * 0x01|0x02|0x08 = 0x0B.
     */
    public static final int SSH_FXF_READ   = 0x00000001;
    public static final int SSH_FXF_WRITE  = 0x00000002;
    public static final int SSH_FXF_APPEND = 0x00000004;
    public static final int SSH_FXF_CREAT  = 0x00000008;
    public static final int SSH_FXF_TRUNC  = 0x00000010;
    public static final int SSH_FXF_EXCL   = 0x00000020;

    private final String filename;
    private final int pflags;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String filename = SshString.readValue(in, encoding);
        // The flags are kept as a signed int, and no bit is checked or masked, so any value read
        // is passed through and written back unchanged.
        int pflags = SshUint32.readIntFrom(in);
        SftpPacket result = new SshFxpOpen(filename, pflags, SftpFileAttributes.readFrom(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param filename path of the file
     * @param pflags bit mask of the SSH_FXF_ flags
     * @param attrs initial attributes of a created file
     */
    public SshFxpOpen(String filename, int pflags, SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(filename);
        // Attributes cannot be null even when no creation flag is set, because writeTo always
        // serialises them.
        Assert.notNull(attrs);
        this.filename = filename;
        this.pflags = pflags;
        this.attrs = attrs;
    }

    public String getFilename() {
        return filename;
    }

    public int getPflags() {
        return pflags;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(filename, encoding, out);
        // The flag mask is written as the same 32 bits it was read from, so a value round-trips
        // exactly.
        SshUint32.writeIntTo(pflags, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpOpen(this);
    }

    public String toString() {
        // The flags print in decimal, so READ|WRITE shows as pflags=3.
        return "SSH_FXP_OPEN " + filename + " pflags=" + pflags + " " + attrs;
    }
}
