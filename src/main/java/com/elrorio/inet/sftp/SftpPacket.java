/*
 * Holds the type and request id that every SFTP packet shares, and frames a packet for the wire.
 * writePacketTo renders writeTo into a memory buffer first, because the uint32 length leading the
 * packet is only known once the body has been written. Each subclass's fields follow the type byte
 * and id inside that body.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the SFTP protocol packets (version 3).
 * <p>
 * A packet is sent as uint32 length, the type byte and the fields of its type;
 * all packets but INIT and VERSION carry a uint32 request id first.
 * Each packet class reads its fields with its static
 * <code>readFrom(InputStream, String)</code>, see {@link PacketReader}.
 * </p>
 */
public abstract class SftpPacket {
    /**
     * SFTP specific type.
     */
    protected final int type;

    /**
     * Unsigned 32-bit request id held in a long; 0 until setId, which SftpClient calls before
     * every send.
     */
    private long id;

    /**
     * Constructs a packet of the type.
     * @param type SFTP packet type
     */
    protected SftpPacket(int type) {
        this.type = type;
    }

    /**
     * Returns the SFTP packet type.
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the request id.
     * @return request id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the request id.
     * @param id request id, uint32
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the type byte and the request id. The subclasses write their fields after them.
     * @param outputStream Stream to write the packet fields to
     * @param targetCharset Code name of character set to convert the strings with
     * @exception IOException In case of any I/O error occurs while write data to stream
     */
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        Assert.notNull(outputStream);
        SshByte.writeIntTo(type, outputStream);
        SshUint32.writeLongTo(id, outputStream);
    }

    /**
     * Writes this packet led by its uint32 length, as it goes over the channel.
     * @param outputStream Stream to write the packet to
     * @param targetCharset Code name of character set to convert the strings with
     * @exception IOException In case of any I/O error occurs while write data to stream
     */
    public void writePacketTo(OutputStream outputStream, String targetCharset) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is rendered into memory so that its exact size is known before anything is
        // written.
        writeTo(body, targetCharset);
        // body.size() counts the type byte, the id and the fields; a 13-byte body is preceded by
        // the four bytes 00 00 00 0D.
        SshUint32.writeIntTo(body.size(), outputStream);
        // Length and body reach outputStream as two separate writes; the caller is responsible for
        // flushing.
        body.writeTo(outputStream);
    }
}
