/*
 * Asks the server to resolve a path and converts the request to and from the wire. The whole
 * payload after the id is one string, encoded and decoded with the caller's encoding. The reply is
 * the one-entry name packet described above. accept hands the packet to
 * PacketDispatcher.onSshFxpRealpath.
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
 * The SshFxpRealpath packet asks the server for the absolute, canonical form of a path; the answer is a name packet with one entry.
 */
public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    public static final int TYPE = 16;
    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path is the only payload field, so reading it finishes the packet.
        SftpPacket result = new SshFxpRealpath(SshString.readValue(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param path path to make absolute
     */
    public SshFxpRealpath(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        // Double dispatch routes the packet to the realpath handler, and that handler's return
        // value is passed back.
        return dispatcher.onSshFxpRealpath(this);
    }

    public String toString() {
        return "SSH_FXP_REALPATH " + path;
    }
}
