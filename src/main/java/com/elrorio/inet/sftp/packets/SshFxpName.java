/*
 * Holds a list of directory entries, each a file name, a long name and an attribute block, in
 * three parallel arrays that always share one index. readFrom reads a count and then each entry's
 * three fields in turn. writeTo writes the same count and fields in the same order, so the two
 * methods round-trip. The constructor enforces equal array lengths, and every accessor depends on
 * that.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SshFxpName packet answers READDIR and REALPATH: a count, then per entry the file name,
 * the long name (a line as <code>ls -l</code> prints it) and the attributes.
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;
    private final String[] filenames;
    private final String[] longnames;
    private final SftpFileAttributes[] attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The count is a uint32 on the wire but is read as an int. For example, 0x80000000 arrives
        // as -2147483648 and is rejected below, and the mask prints it as 2147483648.
        int count = SshUint32.readIntFrom(in);
        // Checking the count here comes before it is used as an array size.
        if (count < 0) throw new IOException("Bad name count: " + (count & 0xffffffffL));
        String[] filenames = new String[count];
        String[] longnames = new String[count];
        SftpFileAttributes[] attrs = new SftpFileAttributes[count];
        // Fields are interleaved per entry: name, long name, attributes, then the next entry. They
        // are not three separate lists.
        for (int i = 0; i < count; i++) {
            filenames[i] = SshString.readValue(in, encoding);
            longnames[i] = SshString.readValue(in, encoding);
            attrs[i] = SftpFileAttributes.readFrom(in, encoding);
        }
        SftpPacket result = new SshFxpName(filenames, longnames, attrs);
        result.setId(id);
        return result;
    }

    /**
     * Constructs packet with parameters provided, one entry per index.
     * @param filenames names of the entries
     * @param longnames long names of the entries
     * @param attrs attributes of the entries
     */
    public SshFxpName(String[] filenames, String[] longnames, SftpFileAttributes[] attrs) {
        super(TYPE);
        Assert.notNull(filenames);
        Assert.notNull(longnames);
        Assert.notNull(attrs);
        // The arrays are parallel, so entry i is filenames[i], longnames[i] and attrs[i]. A length
        // mismatch is refused here, before any index could run past a shorter array.
        Assert.isTrue(filenames.length == longnames.length && filenames.length == attrs.length,
            "One long name and attributes per name");
        this.filenames = filenames;
        this.longnames = longnames;
        this.attrs = attrs;
    }

    /**
     * The count comes from filenames alone, which is correct only because the constructor made all
     * three lengths equal.
     */
    public int getCount() {
        return filenames.length;
    }

    /**
     * An index outside 0 to getCount()-1 throws ArrayIndexOutOfBoundsException; the same holds for
     * the other two accessors.
     */
    public String getFilename(int index) {
        return filenames[index];
    }

    public String getLongname(int index) {
        return longnames[index];
    }

    public SftpFileAttributes getAttrs(int index) {
        return attrs[index];
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The count is written first so readFrom knows how many entries follow. An empty packet
        // writes a count of 0 and nothing else.
        SshUint32.writeIntTo(filenames.length, out);
        for (int i = 0; i < filenames.length; i++) {
            SshString.writeValue(filenames[i], encoding, out);
            SshString.writeValue(longnames[i], encoding, out);
            attrs[i].writeTo(out, encoding);
        }
    }

    public String toString() {
        // Only the short names are listed, so entries "a" and "b" print as "SSH_FXP_NAME a b", and
        // an empty packet prints just "SSH_FXP_NAME".
        StringBuffer sb = new StringBuffer("SSH_FXP_NAME");
        for (int i = 0; i < filenames.length; i++) {
            sb.append(' ').append(filenames[i]);
        }
        return sb.toString();
    }
}
