/*
 * Turns a byte stream into SftpPacket objects one frame at a time. readPacket reads a uint32
 * length, checks it against MAX_PACKET_LENGTH, reads exactly that many bytes, and picks the packet
 * class from the first byte. That class's static readFrom then parses the rest from an in-memory
 * stream bounded to this frame, so a parser cannot read into the next frame. The only state kept
 * between calls is the stream position, so calls must not overlap.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRename;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SFTP packets from a stream: uint32 length, then the type byte and the fields,
 * which the packet class of the type reads from a stream that ends with the packet.
 */
public class PacketReader {
    /** The largest packet accepted: a data packet of 256 KiB and its header. */
    public static final int MAX_PACKET_LENGTH = 256 * 1024 + 1024;

    private final DataInputStream in;
    private final String charset;

    /**
     * @param in stream of packets
     * @param charset Code name of character set the strings of the packets are in
     */
    public PacketReader(InputStream in, String charset) {
        Assert.notNull(in);
        Assert.notNull(charset);
        this.in = new DataInputStream(in);
        this.charset = charset;
    }

    /**
     * Reads the next packet.
     * @return the packet
     * @exception IOException on an I/O error, at the end of the stream, or for a packet
     * of a bad length or an unknown type
     */
    public SftpPacket readPacket() throws IOException {
        // Read as a long so the unsigned 32-bit length can be range-checked before the int cast
        // below.
        long length = SshUint32.readLongFrom(in);
        // A length of 0 would leave no type byte; the upper bound (262144 + 1024 = 263168) caps
        // the buffer allocated below whatever length arrives.
        if (length < 1 || length > MAX_PACKET_LENGTH) throw new IOException("Bad SFTP packet length: " + length);
        // The cast cannot overflow after the check; readFully blocks until the whole frame has
        // arrived and throws EOFException if the stream ends first.
        byte[] packet = new byte[(int) length];
        in.readFully(packet);
        // Skips the type byte at index 0; for a length of 1 this stream is empty (offset 1, count
        // 0).
        InputStream body = new ByteArrayInputStream(packet, 1, packet.length - 1);
        // Masking turns the signed byte into 0..255, so a type byte of 200 is not read as -56.
        int type = packet[0] & 0xff;
        switch (type) {
            case SshFxpInit.TYPE:     return SshFxpInit.readFrom(body, charset);
            case SshFxpVersion.TYPE:  return SshFxpVersion.readFrom(body, charset);
            case SshFxpOpen.TYPE:     return SshFxpOpen.readFrom(body, charset);
            case SshFxpClose.TYPE:    return SshFxpClose.readFrom(body, charset);
            case SshFxpRead.TYPE:     return SshFxpRead.readFrom(body, charset);
            case SshFxpWrite.TYPE:    return SshFxpWrite.readFrom(body, charset);
            case SshFxpLstat.TYPE:    return SshFxpLstat.readFrom(body, charset);
            case SshFxpFstat.TYPE:    return SshFxpFstat.readFrom(body, charset);
            case SshFxpSetstat.TYPE:  return SshFxpSetstat.readFrom(body, charset);
            case SshFxpFsetstat.TYPE: return SshFxpFsetstat.readFrom(body, charset);
            case SshFxpOpendir.TYPE:  return SshFxpOpendir.readFrom(body, charset);
            case SshFxpReaddir.TYPE:  return SshFxpReaddir.readFrom(body, charset);
            case SshFxpRemove.TYPE:   return SshFxpRemove.readFrom(body, charset);
            case SshFxpMkdir.TYPE:    return SshFxpMkdir.readFrom(body, charset);
            case SshFxpRmdir.TYPE:    return SshFxpRmdir.readFrom(body, charset);
            case SshFxpRealpath.TYPE: return SshFxpRealpath.readFrom(body, charset);
            case SshFxpStat.TYPE:     return SshFxpStat.readFrom(body, charset);
            case SshFxpRename.TYPE:   return SshFxpRename.readFrom(body, charset);
            case SshFxpStatus.TYPE:   return SshFxpStatus.readFrom(body, charset);
            case SshFxpHandle.TYPE:   return SshFxpHandle.readFrom(body, charset);
            case SshFxpData.TYPE:     return SshFxpData.readFrom(body, charset);
            case SshFxpName.TYPE:     return SshFxpName.readFrom(body, charset);
            case SshFxpAttrs.TYPE:    return SshFxpAttrs.readFrom(body, charset);
            // The frame has already been consumed in full, so after this exception the stream
            // still stands at the start of the next packet.
            default:
                throw new IOException("Unknown SFTP packet type: " + type);
        }
    }
}
