package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The status packet reports the result of an operation by a status code.
 * <P>
 * An instance of this class stores fields from the received packet of the SFTP protocol type
 * <b>SSH_FXP_STATUS(101)</b>.
 * </p>
 * <br><br><br><br>
 * <table cellpadding="3" cellspacing="0" border="0" WIDTH="732">
 *  <tr bgcolor="#009999">
 *   <td width="100%">
 *    <b><font color="white" size="+1">Field Summary</font></b>
 *   </td>
 *  </tr>
 * </table>
 * <table border="1" cellpadding="3" cellspacing="0" width="100%">
 *  <tr>
 *   <td width="30%">
 *    public final static int
 *   </td>
 *  <td width="70%">
 *    TYPE  <br>
 *    SFTP specific type.  <br>
 *  </td>
 *  </tr>
 *  <tr>
 *   <td width="30%">
 *     protected final int
 *   </td>
 *  <td width="70%">
 *    code <br>
 *    Status code for the corresponding  sent packet.<br>
 *  </td>
 *  </tr>
 * </table>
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
 *    public SshFxpStatus(int code)
 *  </td>
 *  <td width="70%">
 *    Constructs packet with the specified code to status notification.<br>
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
 *    public int getCode()
 *    <br>
 *  </td>
 *  <td width="70%">
 *    Returns the status code from this packet.<br>
 *  </td>
 *  </tr>
 *  <tr>
 *    <td width="30%">
 *      public static SftpPacket<br>
 *      readFrom(InputStream inputStream, String targetCharset)<br>
 *  </td>
 *  <td width="70%">
 *    Reads the fields from the SFTP packet of the <b>SSH_FXP_STATUS(101)</b> type.<br> Returns a packet instance with these fields. <br>
 *  </td>
 *  </tr>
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
 */
public class SshFxpStatus extends SftpPacket {
    /**
     * SFTP specific type.
     */
    public static final int TYPE = 101;

    /** Status codes. */
    public static final int SSH_FX_OK                = 0;
    public static final int SSH_FX_EOF               = 1;
    public static final int SSH_FX_NO_SUCH_FILE      = 2;

    /**
     * String representation of packet fields.
     */
    private static final String[] labels = new String[] { "".intern()
                                                        , "".intern()
                                                        };
    /**
     * Status code for the corresponding  sent packet.
     */
    protected final int code;

    /**
     * Reads the fields from the SFTP packet of the <b>SSH_FXP_STATUS(101)</b> type.<br>
     * Returns a packet instance with these fields. <br>
     * @param inputStream Stream containing the raw data from the packet
     * @param targetCharset Charset is not used.
     * @return SFTP protocol packet of the <b>SSH_FXP_STATUS(101)</b> type
     * @exception IOException If an I/O error occurs while reading the data from the stream.
     */
    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
          throws IOException {
          long id        = SshUint32.readLongFrom(inputStream);
          int     code        = SshUint32.readIntFrom(inputStream);
          return new SshFxpStatus(id, code);
    }

    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    /**
     * Constructs packet with the specified code to status notification.
     * @param code Status code
     */
    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    /**
     * Returns the status code from this packet.
     * @return Status code
     */
    public int getCode() {
        return code;
    }


    /**
     * Write the fields from this packet to the specified stream.<br>
     * @param outputStream Stream to write the packet fields to
     * @param targetCharset Code name of character set, passed on to the base packet
     * @exception IOException In case of any I/O error occurs while write data to stream
     */
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        super.writeTo(outputStream, targetCharset);
        SshUint32.writeIntTo(code, outputStream);
    }

    /**
     * Returns the string representation of this packet.<br>
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(labels[1]).append(code);
        return sb.toString();
    }
}
