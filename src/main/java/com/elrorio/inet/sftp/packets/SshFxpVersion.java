/*
 * Models the SFTP version packet: a protocol version number followed by any number of named
 * extensions with raw byte values. readFrom decodes it and the constructor copies the extensions
 * into an internal map. writeTo lays out the type byte, version and each name/value pair without a
 * request id. toString renders every extension value as space-separated signed byte numbers.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {
    public static final int TYPE = 2;
    private final int version;
    /**
     * Extension names map to raw byte[] values. The map is owned by this packet and filled only by
     * the constructor.
     */
    private final Map extensions = new HashMap();

    private static final String[] labels = new String[] {
                                                        "".intern()
                                                        ,"".intern()
                                                        ,"".intern()
                                                        ,"".intern()
                                                        };

    public static SftpPacket readFrom(InputStream inputStream, String targetCharset)
        throws IOException {
        // No request id precedes the version, unlike the other packets.
        int version = SshUint32.readIntFrom(inputStream);
        Map extensions = new HashMap();
        for (;;) {
            // Pairs are read only while available() reports bytes left. A repeated name replaces
            // the earlier value in the map.
            if (inputStream.available() > 0) {
                String name = SshString.readValue(inputStream, targetCharset);
                byte[] value = SshString.readValue(inputStream);
                extensions.put(name, value);
            } else
                break;
        }
        return new SshFxpVersion(version, extensions);
    }

    public SshFxpVersion(int version, Map extensions){
        super(TYPE);
        Assert.notNull(extensions);
        this.version = version;
        // putAll copies the entries, so later changes to the caller's map don't reach this packet.
        // The byte arrays themselves are shared.
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        // The returned view can't be modified, but it reflects the internal map and exposes the
        // stored byte arrays.
        return Collections.unmodifiableMap(extensions);
    }

    // The version packet carries no request id, so the base class layout is not used.
    @Override
    public void writeTo(OutputStream outputStream, String targetCharset) throws IOException {
        Assert.notNull(outputStream);
        SshByte.writeIntTo(type, outputStream);
        SshUint32.writeIntTo(version, outputStream);
        // Pairs are written in HashMap iteration order, which need not match the order they were
        // read in.
        Iterator i = extensions.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            SshString.writeValue((String) entry.getKey(), targetCharset, outputStream);
            SshString.writeValue((byte[]) entry.getValue(), outputStream);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(labels[2]).append(version);
        Iterator iterator = extensions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            sb.append(labels[3]).append(e.getKey());
            sb.append(labels[1]);
            byte[] bytes = (byte[]) e.getValue();
            // Bytes print as signed decimals with a space between them, so {1, (byte) 0xFE}
            // renders as "1 -2".
            for (int i = 0; i < bytes.length; i++) {
                sb.append(bytes[i]);
                if (i < bytes.length - 1)
                    sb.append(' ');
            }
        }
        return sb.toString();
    }
}
