/*
 * Models the SFTP request that sets attributes on a path. readFrom decodes a request id, a
 * charset-decoded path and an SftpFileAttributes block, and writeTo emits the base fields, then
 * the path and attributes in that same order. accept passes the packet to the dispatcher's setstat
 * handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable{
    public static final int TYPE = 9;
    private final String path;
    private final SftpFileAttributes attrs;

    /**
     * Fields must be read in wire order, id first. The id is set after construction because the
     * public constructor takes none.
     */
    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
        throws IOException {
        long id            = SshUint32.readLongFrom(inputStream);
        String path        = SshString.readValue(inputStream, targetCharset);
        SftpFileAttributes
               attrs       = SftpFileAttributes.readFrom(inputStream, targetCharset);
        SftpPacket sshFxpSetstat = new SshFxpSetstat(path, attrs);
        sshFxpSetstat.setId(id);
        return sshFxpSetstat;
    }
    /**
     * Null path or attributes fail the assertion. The attributes object is kept by reference, not
     * copied.
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }
    public String getPath() {
        return path;
    }
    public SftpFileAttributes getAttrs() {
        return attrs;
    }
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        // The base class writes its header first; path and attributes must follow in the order
        // readFrom reads them.
        super.writeTo(outputStream, targetCharset);
        SshString.writeValue(path, targetCharset, outputStream);
        attrs.writeTo(outputStream, targetCharset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("" );
        sb.append("" ).append(path);
        sb.append("" ).append(attrs);
        return sb.toString();
    }
}
