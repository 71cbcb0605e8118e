/*
 * Declares the server-side handlers, one per SFTP request type. A request packet reaches its
 * handler through Dispatchable.accept, and the packet the handler returns is the answer. There are
 * no methods for answer types such as STATUS, HANDLE, DATA, NAME, ATTRS or VERSION.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * Handles the SFTP requests, one method per request type; each returns the packet to answer with.
 */
public interface PacketDispatcher {

    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException;

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    /**
     * SftpClient reads until a STATUS of EOF comes back, so an implementation ends a file that way
     * rather than with an empty DATA packet.
     */
    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException;

    /**
     * Called once per READDIR on the same handle; SftpClient keeps asking until a STATUS of EOF is
     * returned.
     */
    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;

    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
