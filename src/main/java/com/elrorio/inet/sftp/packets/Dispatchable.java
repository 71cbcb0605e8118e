package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that a {@link PacketDispatcher} can handle.
 */
public interface Dispatchable {

    /**
     * Hands this packet to the dispatcher method of its type.
     * @param dispatcher dispatcher to call
     * @return the packet the dispatcher answers with
     * @exception IOException In case of any I/O error occurs while processing the packet in a dispatcher
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
