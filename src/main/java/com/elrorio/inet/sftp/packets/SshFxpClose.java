/*
 * Asks for an open file or directory handle to be closed, and converts that request to and from
 * the wire. The handle is kept as opaque bytes, so it is never decoded with the encoding. As a
 * Dispatchable, the packet hands itself to PacketDispatcher.onSshFxpClose, and accept returns
 * whatever that method returns.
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
 * The SshFxpClose packet closes a file or directory handle.
 */
public class SshFxpClose extends SftpPacket implements Dispatchable {

    public static final int TYPE = 4;
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle is read with the byte-array form of SshString, not the encoding form, so
        // arbitrary handle bytes survive unchanged.
        SftpPacket result = new SshFxpClose(SshString.readValue(in));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param handle handle to close
     */
    public SshFxpClose(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    /**
     * Double dispatch lets a dispatcher pick its handler by the packet's concrete class, without
     * testing the type number.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpClose(this);
    }

    public String toString() {
        // Only the handle's size is shown, so a 4-byte handle prints as "SSH_FXP_CLOSE 4 bytes
        // handle".
        return "SSH_FXP_CLOSE " + handle.length + " bytes handle";
    }
}
