package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream transfer protocol 'SSH_FXP_WRITE' packet.
 * <P>
 * An instance of this class stores fields from the received packet of the SFTP protocol type
 * <b>SSH_FXP_WRITE (6)</b>.
 * </p>
 * <br><br><br><br>
 * <table cellpadding="3" cellspacing="0" border="0" WIDTH="732">
 *  <tr bgcolor="#009999">
 *   <td width="100%">
 *    <b><font color="white" size="+1">Constructor Summary</font></b>
 *   </td>
 *  </tr>
 * </table>
 * <table border="1" cellpadding="3" cellspacing="0" width="100%">
 *  <tr>
 *   <td width="30%">
 *    public SshFxpWrite(byte[] handle, long offset, byte[] data) <br>
 *  </td>
 *  <td width="70%">
 *   Constructs packet with specified file handle, offset and data to write. <br>
 *  </td>
 *   </tr>
 *  </table>
 * <br><br><br><br>
 * <table cellpadding="3" cellspacing="0" border="0" WIDTH="732">
 *  <tr bgcolor="#009999">
 *   <td width="100%">
 *    <b><font color="white" size="+1">Method Summary</font></b>
 *  </td>
 * </tr>
 * </table>
 * <table border="1" cellpadding="3" cellspacing="0" width="100%">
 *  <tr>
 *    <td width="30%">
 *    public SftpPacket accept(PacketDispatcher dispatcher)
 *    <br>
 *  </td>
 *  <td width="70%">
 *    Dispatches this sftp packet with specified dispatcher implementing the <b>PacketDispatcher</b> interface.
 *  </td>
 *  </tr>
 *  <tr>
 *    <td width="30%">
 *      public static SftpPacket<br>
 *      readFrom(InputStream inputStream, String targetCharset)<br>
 *  </td>
 *  <td width="70%">
 *    Reads the fields from the SFTP packet of the <b>SSH_FXP_WRITE(6)</b> type.<br> Returns a packet instance with these fields. <br>
 *  </td>
 *  </tr>
 *  <tr>
 *    <td width="30%">
 *      public byte[] getHandle()<br>
 *  </td>
 *  <td width="70%">
 *    Returns the file handle from this packet.<br>
 *  </td>
 *    </tr>
 *     <tr>
 *    <td width="30%">
 *      public long getOffset()<br>
 *  </td>
 *  <td width="70%">
 *    Returns the offset to write from
 *  </td>
 *    </tr>
 *     <tr>
 *    <td width="30%">
 *      public byte[] getData()<br>
 *  </td>
 *  <td width="70%">
 *    Returns the data to write.
 *  </td>
 *    </tr>
 *    <tr>
 *      <td width="30%">
 *      public String toString()<br>
 *    </td>
 *    <td width="70%">
 *      Returns the string representation of this packet.<br>
 *    </td>
 *   </tr>
 *   <tr>
 *      <td width="30%">
 *      public void writeTo(OutputStream outputStream, String targetCharset)<br>
 *    </td>
 *    <td width="70%">
 *      Write the fields from this packet to the specified stream.<br>
 *    </td>
 *   </tr>
 *  </table>
 * <br><br><br><br>
 *
 */
public class SshFxpWrite extends SftpPacket implements Dispatchable {
    /**
     * SFTP specific type.
     */
    public static final int TYPE    = 6;

    private final byte[]    handle;

    private final long      offset;

    private final byte[] data;
    /**
    * String representation of packet fields.
    */
    private static final String[]  labels = new String[]{ "".intern()
                                                        , "".intern()
                                                        , "".intern()
                                                        };

    /**
     * Reads the fields from the SFTP packet of the <b>SSH_FXP_WRITE(6)</b> type. Returns a packet
     * instance filled with these fields. <br>
     * @param inputStream Stream, containing the SFTP packet
     * @param targetCharset Code name of character set to convert the resulting byte field into a string
     * @return SFTP protocol packet of the <b>SSH_FXP_WRITE(6)</b> type
     * @exception IOException If an I/O error occurs while reading the data from the stream.
     */
    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
          throws IOException{
        long id = SshUint32.readLongFrom(inputStream);
        byte[] handle = SshString.readValue(inputStream);
        long offset = SshUint64.readLongFrom(inputStream);
        byte[] data = SshString.readValue(inputStream);

        SftpPacket write = new SshFxpWrite(handle, offset, data);
        write.setId(id);
        return write;
    }

    /**
     * Constructs packet with specified file handle, offset and data to write.
     * @param handle <b>[OPEN]</b> file handle
     * @param offset Offset to write from
     * @param data Specified data to write into file
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Assert.notNull(handle);
        Assert.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    /**
     * Returns the file handle from this packet.
     * @return File handle
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Returns the offset to write from.
     * @return Offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Returns the data to write.
     * @return Byte array
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Write the fields from this packet to the specified stream.<br>
     * @param outputStream Stream to write the packet fields to
     * @param targetCharset Code name of character set to convert the string to a byte fields
     * before writing
     * @exception IOException In case of any I/O error occurs while write data to stream
     */
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        super.writeTo(outputStream, targetCharset);
        SshString.writeValue(handle, outputStream);
        SshUint64.writeLongTo(offset, outputStream);
        SshString.writeValue(data, outputStream);
    }

    /**
     * Dispatches this sftp packet with specified dispatcher implementing the <b>PacketDispatcher</b>
     * interface.
     * @return Packet returned by the dispatcher.
     * @param dispatcher <b>PacketDispatcher</b> interface implementation
     * @exception IOException In case of any I/O error occurs while processing the packet in a dispatcher
     * @see PacketDispatcher#onSshFxpWrite(SshFxpWrite)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    /**
     * Returns the string representation of this packet.<br>
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]);
        sb.append(labels[1]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1)
                sb.append(' ');
        }
        sb.append(labels[0]).append(offset);
        return sb.toString();
    }
}
