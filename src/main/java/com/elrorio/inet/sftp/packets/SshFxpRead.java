/*
 * Asks for part of an open file. The request names a byte-array handle, an 8-byte offset and a
 * 4-byte maximum length. readFrom and writeTo use the same field order, handle then offset then
 * length, so the two round-trip. The constructor checks only the handle, and accept hands the
 * packet to PacketDispatcher.onSshFxpRead.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SshFxpRead packet asks for up to <code>length</code> bytes of an open file from an offset;
 * the server answers with data, or with the EOF status past the end.
 */
public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;
    private final byte[] handle;
    private final long offset;
    private final int length;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // The offset is a 64-bit field and sits between the handle and the length; reading it
        // anywhere else would misalign the length.
        long offset = SshUint64.readLongFrom(in);
        SftpPacket result = new SshFxpRead(handle, offset, SshUint32.readIntFrom(in));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param handle handle of the open file
     * @param offset offset to read from
     * @param length most bytes to read
     */
    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        // The write order mirrors readFrom: handle, 8-byte offset, then 4-byte length.
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    public String toString() {
        // The handle is left out, so a request for 4096 bytes at offset 0 prints "SSH_FXP_READ
        // offset=0 length=4096".
        return "SSH_FXP_READ offset=" + offset + " length=" + length;
    }
}
