/*
 * Holds one file's attributes as an SFTP reply packet and converts it to and from the wire.
 * readFrom starts at the request id, so everything before the id must already be consumed by the
 * caller. writeTo lets SftpPacket write its part first and then appends the attribute block, which
 * is the same order readFrom expects.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SshFxpAttrs packet answers the stat requests with the attributes of a file.
 */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The constructor takes only the payload, so the id read first is attached afterwards with
        // setId.
        SftpPacket result = new SshFxpAttrs(SftpFileAttributes.readFrom(in, encoding));
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided.
     * @param attrs attributes of the file
     */
    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The attribute block has to follow whatever SftpPacket writes, because readFrom reads the
        // id and then the attributes.
        super.writeTo(out, encoding);
        attrs.writeTo(out, encoding);
    }

    public String toString() {
        return "SSH_FXP_ATTRS " + attrs;
    }
}
