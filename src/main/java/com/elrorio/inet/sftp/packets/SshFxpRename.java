/*
 * Renames a path on the server and converts the request to and from the wire. Two strings follow
 * the id, the old path then the new one, both coded with the caller's encoding. Both paths are
 * required. accept hands the packet to PacketDispatcher.onSshFxpRename.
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
 * The SshFxpRename packet renames a file or directory.
 */
public class SshFxpRename extends SftpPacket implements Dispatchable {

    public static final int TYPE = 18;
    private final String oldPath;
    private final String newPath;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The old path is read into a local first, so the two string reads clearly happen in wire
        // order; swapping them would turn the rename around.
        String oldPath = SshString.readValue(in, encoding);
        SftpPacket result = new SshFxpRename(oldPath, SshString.readValue(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param oldPath path to rename
     * @param newPath new path
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Assert.notNull(oldPath);
        // Neither path may be null, because writeTo encodes both.
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // Old path first, then new path, which matches the order readFrom consumes them.
        SshString.writeValue(oldPath, encoding, out);
        SshString.writeValue(newPath, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpRename(this);
    }

    public String toString() {
        // Both paths print separated by a space, for example "SSH_FXP_RENAME a.txt b.txt".
        return "SSH_FXP_RENAME " + oldPath + " " + newPath;
    }
}
