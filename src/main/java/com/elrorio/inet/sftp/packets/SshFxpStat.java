/*
 * Models the SFTP request that asks for a path's attributes. readFrom decodes a request id and a
 * charset-decoded path, and writeTo writes the base fields followed by that path. accept routes
 * the packet to the dispatcher's stat handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat  extends SftpPacket implements Dispatchable {
    public static final int TYPE = 17;
    private final String path;
    private static final String text =  "".intern();

    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
        throws IOException {
        // The id comes before the path on the wire and is applied with setId, since the public
        // constructor takes no id.
        long id            = SshUint32.readLongFrom(inputStream);
        String path        = SshString.readValue(inputStream, targetCharset);
        SftpPacket sshFxpStat = new SshFxpStat(path);
        sshFxpStat.setId(id);
        return sshFxpStat;
    }

    public SshFxpStat(String path) {
        super(TYPE);
        // A null path fails the assertion, so getPath and writeTo never see null.
        Assert.notNull(path);
        this.path = path;
    }
    public String getPath() {
        return path;
    }
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        super.writeTo(outputStream, targetCharset);
        // The same charset should be used as on reading, or the path bytes will decode
        // differently.
        SshString.writeValue(path, targetCharset, outputStream);
    }
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(text).append(path);
        return sb.toString();
    }
}
