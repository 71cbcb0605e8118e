package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream transfer protocol 'SSH_FXP_RMDIR' packet.
 * <P>
 * An instance of this class stores fields from the received packet of the SFTP protocol type
 * <b>SSH_FXP_RMDIR (15)</b>.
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
 *    public SshFxpRmdir(String path) <br>
 *  </td>
 *  <td width="70%">
 *   Constructs packet with the specified path to be removed. <br>
 *  </td>
 *    </tr>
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
 *    Reads the fields from the SFTP packet of the <b>SSH_FXP_RMDIR(15)</b> type.<br> Returns a packet instance with these fields. <br>
 *  </td>
 *  </tr>
 *  <tr>
 *    <td width="30%">
 *      public String getPath()<br>
 *  </td>
 *  <td width="70%">
 *    Returns the path from this packet.<br>
 *  </td>
 *    </tr>
 *    <tr>
 *      <td width="30%">
 *      public String toString() <br>
 *    </td>
 *    <td width="70%">
 *      Returns the string representation of this packet.<br>
 *    </td>
 *   </tr>
 *   <tr>
 *      <td width="30%">
 *      writeTo(OutputStream outputStream, String targetCharset)<br>
 *    </td>
 *    <td width="70%">
 *      Write the fields from this packet to the specified stream.<br>
 *    </td>
 *   </tr>
 *  </table>
 * <br><br><br><br>
 *
 */
public class SshFxpRmdir extends SftpPacket implements Dispatchable{
    /**
     * SFTP specific type.
     */
    public static final int TYPE = 15;

    /**
     * Short packet description.
     */
    private static final String text =  "".intern();
    private final String path;

    /**
     * Reads the fields from the SFTP packet of the <b>SSH_FXP_RMDIR(15)</b> type.<br>
     * Returns a packet instance with these fields. <br>
     * @param inputStream Stream, containing the SFTP packet
     * @param targetCharset Code name of character set to convert the resulting byte field into a string
     * @return SFTP protocol packet of the <b>SSH_FXP_RMDIR(15)</b> type
     * @exception IOException If an I/O error occurs while reading the data from the stream.
     */
    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
        throws IOException {
        long id = SshUint32.readLongFrom(inputStream);
        String path = SshString.readValue(inputStream, targetCharset);

        return new SshFxpRmdir(id, path);
    }

    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    /**
     * Constructs packet with the specified path to be removed.
     * @param path Path
     */
    public SshFxpRmdir(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Returns the path from this packet.
     * @return String path field
     */
    public String getPath() {
        return path;
    }

    /**
     * Write the fields from this packet to the specified stream.<br>
     * @param outputStream Stream to write the packet fields to
     * @param targetCharset Code name of character set to convert the string to a byte fields
     * before writing
     * @exception IOException In case of any I/O error occurs while write data to stream
     * @see SshString#writeValue(String, String, OutputStream)
     */
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        super.writeTo(outputStream, targetCharset);
        SshString.writeValue(path, targetCharset, outputStream);
    }

    /**
     * Dispatches this sftp packet with specified dispatcher implementing the <b>PacketDispatcher</b>
     * interface.
     * @return Packet returned by the dispatcher.
     * @param dispatcher <b>PacketDispatcher</b> interface implementation
     * @exception IOException In case of any I/O error occurs while processing the packet in a dispatcher
     * @see PacketDispatcher#onSshFxpRmdir(SshFxpRmdir)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
    }

    /**
     * Returns the string representation of this packet.<br>
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(text).append(path);
        return sb.toString();
    }
}
