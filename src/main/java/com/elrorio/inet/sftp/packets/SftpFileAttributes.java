/*
 * Represents SFTP v3 file attributes as a flags word plus the fields it marks present, and
 * converts them to and from the wire. readFrom and writeTo handle the fields in the same fixed
 * order, each only when its bit is set, so both sides agree on the layout. Each setter stores a
 * value and sets its bit; no method clears a bit, and a getter returns 0 for a field whose bit is
 * not set. Attributes made with new carry flags 0 and are written as four zero bytes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file attributes of the SFTP protocol version 3.
 * <p>
 * Sent as uint32 flags followed by the fields the flags name: uint64 size,
 * uint32 uid and gid, uint32 permissions, uint32 access and modification
 * times, and the extended pairs led by their uint32 count.
 * </p>
 */
public class SftpFileAttributes {
    /**
     * Bit values of the flags word, one per field group.
     */
    public static final int SSH_FILEXFER_ATTR_SIZE        = 0x00000001;
    public static final int SSH_FILEXFER_ATTR_UIDGID      = 0x00000002;
    public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x00000004;
    public static final int SSH_FILEXFER_ATTR_ACMODTIME   = 0x00000008;
    /**
     * The top bit; as an int this value is negative, but the & tests below treat it like any other
     * bit.
     */
    public static final int SSH_FILEXFER_ATTR_EXTENDED    = 0x80000000;

    /** File type bits of the permissions. */
    public static final int S_IFMT  = 0170000;
    /**
     * Permissions 040755 masked with S_IFMT give 040000, a directory.
     */
    public static final int S_IFDIR = 0040000;
    /**
     * Permissions 0120777 masked with S_IFMT give 0120000, a symbolic link.
     */
    public static final int S_IFLNK = 0120000;

    public static boolean controlFlag;

    /**
     * The bits set here decide which of the fields below are meaningful and which writeTo sends.
     */
    private int flags;
    /**
     * Sent as a uint64 on the wire.
     */
    private long size;
    private int uid;
    private int gid;
    private int permissions;
    /**
     * Access and modification times are uint32 on the wire, held in longs and read with
     * readLongFrom.
     */
    private long atime;
    private long mtime;
    /**
     * Extended names mapped to raw byte arrays, in the order they were read or added.
     */
    private final Map extended = new LinkedHashMap();

    /**
     * Reads the attributes.
     * @param in Stream containing the attributes
     * @param encoding Code name of character set of the extended names
     * @return attributes read
     * @exception IOException If an I/O error occurs while reading the data from the stream.
     */
    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.flags = SshUint32.readIntFrom(in);
        // Fields must be read in the order size, uid and gid, permissions, times, extended; an
        // unset bit skips its bytes entirely, so this order has to match writeTo.
        if ((attrs.flags & SSH_FILEXFER_ATTR_SIZE) != 0)
            attrs.size = SshUint64.readLongFrom(in);
        if ((attrs.flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
            attrs.permissions = SshUint32.readIntFrom(in);
        if ((attrs.flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        if ((attrs.flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
            // The count is a uint32; each entry is a name string decoded with encoding followed by
            // its data as raw bytes.
            long count = SshUint32.readLongFrom(in);
            for (long i = 0; i < count; i++) {
                String name = SshString.readValue(in, encoding);
                // A repeated name keeps a single entry holding the later data.
                attrs.extended.put(name, SshString.readValue(in));
            }
        }
        return attrs;
    }

    /**
     * Constructs attributes without any field.
     */
    public SftpFileAttributes() {
    }

    public int getFlags() {
        return flags;
    }

    public long getSize() {
        return size;
    }

    /**
     * Every setter also sets its flag bit, so the field is sent by writeTo and shown by toString.
     */
    public void setSize(long size) {
        this.size = size;
        flags |= SSH_FILEXFER_ATTR_SIZE;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public void setOwner(int uid, int gid) {
        this.uid = uid;
        this.gid = gid;
        flags |= SSH_FILEXFER_ATTR_UIDGID;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
    }

    /**
     * @return access time in seconds since 1970
     */
    public long getAccessTime() {
        return atime;
    }

    /**
     * @return modification time in seconds since 1970
     */
    public long getModifiedTime() {
        return mtime;
    }

    public void setTimes(long atime, long mtime) {
        this.atime = atime;
        this.mtime = mtime;
        flags |= SSH_FILEXFER_ATTR_ACMODTIME;
    }

    /**
     * Gets the extended attributes, names mapped to their data.
     * @return extended attributes.
     */
    public Map getExtended() {
        // A read-only view over the live map, so later addExtended calls show through it.
        return Collections.unmodifiableMap(extended);
    }

    public void addExtended(String name, byte[] data) {
        Assert.notNull(name);
        Assert.notNull(data);
        // A name already present gets the new data and keeps its position.
        extended.put(name, data);
        flags |= SSH_FILEXFER_ATTR_EXTENDED;
    }

    /**
     * @return whether the permissions name a directory
     */
    public boolean isDirectory() {
        // Needs the permissions bit, so attributes without permissions never count as a directory;
        // with it, 040755 gives true and 0100644 false.
        return (flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0 && (permissions & S_IFMT) == S_IFDIR;
    }

    /**
     * @return whether the permissions name a symbolic link
     */
    public boolean isLink() {
        // Needs the permissions bit as well; 0120777 gives true, 040755 false.
        return (flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0 && (permissions & S_IFMT) == S_IFLNK;
    }

    /**
     * Writes the flags and the fields they name.
     * @param out Stream to write the attributes to
     * @param encoding Code name of character set of the extended names
     * @exception IOException In case of any I/O error occurs while write data to stream
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The flags go first exactly as stored, then each flagged field in the order readFrom
        // expects.
        SshUint32.writeIntTo(flags, out);
        if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0)
            SshUint64.writeLongTo(size, out);
        if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
            SshUint32.writeIntTo(permissions, out);
        if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            // The times are written as uint32 values from the longs.
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
            // The count comes from the map size, so it always equals the number of pairs that
            // follow.
            SshUint32.writeIntTo(extended.size(), out);
            Iterator i = extended.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                // Names are encoded with encoding and the data is written as raw bytes, matching
                // readFrom.
                SshString.writeValue((String) entry.getKey(), encoding, out);
                SshString.writeValue((byte[]) entry.getValue(), out);
            }
        }
    }

    /**
     * Shows only fields whose bit is set, permissions in octal, and extended names without their
     * data; for example "attrs size=10 permissions=100644".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("attrs");
        if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0)
            sb.append(" size=").append(size);
        if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0)
            sb.append(" uid=").append(uid).append(" gid=").append(gid);
        if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
            sb.append(" permissions=").append(Integer.toOctalString(permissions));
        if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0)
            sb.append(" atime=").append(atime).append(" mtime=").append(mtime);
        if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0)
            sb.append(" extended=").append(extended.keySet());
        return sb.toString();
    }
}
