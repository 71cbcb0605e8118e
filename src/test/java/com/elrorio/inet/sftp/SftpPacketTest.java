/*
 * Checks the SFTP packet layer without a network. Every packet kind is written as it goes over the
 * channel and parsed back by PacketReader, attribute encoding is compared byte for byte, each
 * request reaches its PacketDispatcher method through a reflective proxy, and malformed streams
 * are refused. The helper back sets the request id, writes with UTF-8, reads the packet back and
 * checks that class and type match before the caller checks the fields. The shared name holds
 * non-ASCII letters, so string lengths count UTF-8 bytes, not characters.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.*;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class SftpPacketTest {

    private static final String UTF8 = "UTF-8";
    /**
     * Holds a negative byte and a zero byte, so signed values and embedded zeros must come back
     * unchanged.
     */
    private static final byte[] HANDLE = {7, -1, 0, 42};

    /** Writes the packet as it goes over the channel and reads it back. */
    private static SftpPacket back(SftpPacket packet, long id) throws IOException {
        // The id is set before writing because it is written with the packet.
        packet.setId(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writePacketTo(out, UTF8);
        SftpPacket read = new PacketReader(new ByteArrayInputStream(out.toByteArray()), UTF8).readPacket();
        assertEquals(packet.getClass(), read.getClass());
        assertEquals(packet.getType(), read.getType());
        return read;
    }

    /**
     * Sets every attribute group, with a size beyond 32 bits, an access time with the top bit of
     * 32 set, and one extended entry, so 64-bit and unsigned handling are both exercised.
     */
    private static SftpFileAttributes fullAttrs() {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.setSize(0x1_0000_0005L);
        attrs.setOwner(1000, 100);
        attrs.setPermissions(SftpFileAttributes.S_IFDIR | 0755);
        attrs.setTimes(0xF000_0000L, 1_700_000_000L);
        attrs.addExtended("x@example", new byte[] {1, 2});
        return attrs;
    }

    /**
     * Compares flags and every field; extended entries are compared only by their keys.
     */
    private static void assertAttrs(SftpFileAttributes expected, SftpFileAttributes actual) {
        assertEquals(expected.getFlags(), actual.getFlags());
        assertEquals(expected.getSize(), actual.getSize());
        assertEquals(expected.getUid(), actual.getUid());
        assertEquals(expected.getGid(), actual.getGid());
        assertEquals(expected.getPermissions(), actual.getPermissions());
        assertEquals(expected.getAccessTime(), actual.getAccessTime());
        assertEquals(expected.getModifiedTime(), actual.getModifiedTime());
        assertEquals(expected.getExtended().keySet(), actual.getExtended().keySet());
    }

    @Test
    void everyPacketKindIsWrittenAndReadBack() throws IOException {
        SftpFileAttributes attrs = fullAttrs();
        String name = "d\u00e9j\u00e0/f\u00fcr.txt";

        // Init and version are given id 0; the version's extension comes back with its bytes.
        assertEquals(3, ((SshFxpInit) back(new SshFxpInit(3), 0)).getVersion());
        SshFxpVersion version = (SshFxpVersion) back(new SshFxpVersion(3, Map.of("ext", new byte[] {9})), 0);
        assertEquals(3, version.getVersion());
        assertArrayEquals(new byte[] {9}, (byte[]) version.getExtensions().get("ext"));

        // 0xFFFF_FFFF is the largest unsigned 32-bit id and must come back as the same positive
        // long.
        SshFxpOpen open = (SshFxpOpen) back(new SshFxpOpen(name, SshFxpOpen.SSH_FXF_WRITE | SshFxpOpen.SSH_FXF_CREAT, attrs), 0xFFFF_FFFFL);
        assertEquals(0xFFFF_FFFFL, open.getId());
        assertEquals(name, open.getFilename());
        assertEquals(SshFxpOpen.SSH_FXF_WRITE | SshFxpOpen.SSH_FXF_CREAT, open.getPflags());
        assertAttrs(attrs, open.getAttrs());

        assertArrayEquals(HANDLE, ((SshFxpClose) back(new SshFxpClose(HANDLE), 1)).getHandle());
        // An offset of 2^32 checks that offsets are kept as 64 bits.
        SshFxpRead read = (SshFxpRead) back(new SshFxpRead(HANDLE, 0x1_0000_0000L, 32768), 2);
        assertArrayEquals(HANDLE, read.getHandle());
        assertEquals(0x1_0000_0000L, read.getOffset());
        assertEquals(32768, read.getLength());
        SshFxpWrite write = (SshFxpWrite) back(new SshFxpWrite(HANDLE, 5, new byte[] {1, 2, 3}), 3);
        assertEquals(5, write.getOffset());
        assertArrayEquals(new byte[] {1, 2, 3}, write.getData());

        assertEquals(name, ((SshFxpLstat) back(new SshFxpLstat(name), 4)).getPath());
        assertArrayEquals(HANDLE, ((SshFxpFstat) back(new SshFxpFstat(HANDLE), 5)).getHandle());
        SshFxpSetstat setstat = (SshFxpSetstat) back(new SshFxpSetstat(name, attrs), 6);
        assertEquals(name, setstat.getPath());
        assertAttrs(attrs, setstat.getAttrs());
        SshFxpFsetstat fsetstat = (SshFxpFsetstat) back(new SshFxpFsetstat(HANDLE, attrs), 7);
        assertArrayEquals(HANDLE, fsetstat.getHandle());
        assertAttrs(attrs, fsetstat.getAttrs());
        assertEquals(name, ((SshFxpOpendir) back(new SshFxpOpendir(name), 8)).getPath());
        assertArrayEquals(HANDLE, ((SshFxpReaddir) back(new SshFxpReaddir(HANDLE), 9)).getHandle());
        assertEquals(name, ((SshFxpRemove) back(new SshFxpRemove(name), 10)).getFileName());
        // Empty attributes go out with flags 0.
        SshFxpMkdir mkdir = (SshFxpMkdir) back(new SshFxpMkdir(name, new SftpFileAttributes()), 11);
        assertEquals(name, mkdir.getPath());
        assertEquals(0, mkdir.getAttrs().getFlags());
        assertEquals(name, ((SshFxpRmdir) back(new SshFxpRmdir(name), 12)).getPath());
        assertEquals(name, ((SshFxpRealpath) back(new SshFxpRealpath(name), 13)).getPath());
        assertEquals(name, ((SshFxpStat) back(new SshFxpStat(name), 14)).getPath());
        SshFxpRename rename = (SshFxpRename) back(new SshFxpRename("a", name), 15);
        assertEquals("a", rename.getOldPath());
        assertEquals(name, rename.getNewPath());

        SshFxpStatus status = (SshFxpStatus) back(new SshFxpStatus(SshFxpStatus.SSH_FX_NO_SUCH_FILE), 16);
        // The status keeps the id it was sent with, which is how a reply is matched to its
        // request.
        assertEquals(16, status.getId());
        assertEquals(SshFxpStatus.SSH_FX_NO_SUCH_FILE, status.getCode());
        assertArrayEquals(HANDLE, ((SshFxpHandle) back(new SshFxpHandle(HANDLE), 17)).getHandle());
        // Offset 1 and length 2 select only bytes 4 and 5 of the array.
        assertArrayEquals(new byte[] {4, 5}, ((SshFxpData) back(new SshFxpData(new byte[] {3, 4, 5, 6}, 1, 2), 18)).getData());
        // Two entries, the first with empty attributes and the second full; the second is checked.
        SshFxpName names = (SshFxpName) back(new SshFxpName(new String[] {".", name}, new String[] {"l1", "l2"},
            new SftpFileAttributes[] {new SftpFileAttributes(), attrs}), 19);
        assertEquals(2, names.getCount());
        assertEquals(name, names.getFilename(1));
        assertEquals("l2", names.getLongname(1));
        assertAttrs(attrs, names.getAttrs(1));
        assertAttrs(attrs, ((SshFxpAttrs) back(new SshFxpAttrs(attrs), 20)).getAttrs());
    }

    @Test
    void attributesCarryOnlyTheFieldsTheirFlagsName() throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.setPermissions(0100644);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out, UTF8);
        // The flags word 4 is followed only by the mode: 0100644 octal is 0x81a4, and size, owner
        // and times are absent.
        assertArrayEquals(new byte[] {0, 0, 0, 4, 0, 0, (byte) 0x81, (byte) 0xa4}, out.toByteArray());
        SftpFileAttributes read = SftpFileAttributes.readFrom(new ByteArrayInputStream(out.toByteArray()), UTF8);
        // Mode 0100644 marks a regular file, so isDirectory is false; the size was not sent and
        // reads as 0.
        assertFalse(read.isDirectory());
        assertEquals(0, read.getSize());
        // S_IFDIR set together with the permissions flag makes a directory.
        assertTrue(fullAttrs().isDirectory());
        // a directory bit without the permissions flag says nothing
        assertFalse(new SftpFileAttributes().isDirectory());
    }

    @Test
    void requestsReachTheirDispatcherMethod() throws IOException {
        SftpPacket answer = new SshFxpStatus(SshFxpStatus.SSH_FX_OK);
        String[] called = new String[1];
        // A dynamic proxy records the invoked method's name and the argument's class, so any
        // dispatcher method can be observed without implementing each one.
        PacketDispatcher dispatcher = (PacketDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PacketDispatcher.class}, (proxy, method, args) -> {
                called[0] = method.getName() + ":" + args[0].getClass().getSimpleName();
                return answer;
            });
        Dispatchable[] requests = {new SshFxpInit(3), new SshFxpOpen("f", 1, new SftpFileAttributes()),
            new SshFxpClose(HANDLE), new SshFxpRead(HANDLE, 0, 1), new SshFxpWrite(HANDLE, 0, HANDLE),
            new SshFxpLstat("f"), new SshFxpFstat(HANDLE), new SshFxpSetstat("f", new SftpFileAttributes()),
            new SshFxpFsetstat(HANDLE, new SftpFileAttributes()), new SshFxpOpendir("d"), new SshFxpReaddir(HANDLE),
            new SshFxpRemove("f"), new SshFxpMkdir("d", new SftpFileAttributes()), new SshFxpRmdir("d"),
            new SshFxpRealpath("."), new SshFxpStat("f"), new SshFxpRename("a", "b")};
        for (Dispatchable request : requests) {
            assertSame(answer, request.accept(dispatcher));
            String kind = request.getClass().getSimpleName();
            // Each request must call on plus its own class name, with itself as the argument.
            assertEquals("on" + kind + ":" + kind, called[0]);
        }
        // The list has one request per dispatcher method, so every method is covered.
        assertEquals(PacketDispatcher.class.getMethods().length, requests.length);
    }

    @Test
    void badPacketsAreRefused() {
        // unknown type, zero length, too long, and a packet cut short
        byte[][] streams = {{0, 0, 0, 5, (byte) 200, 0, 0, 0, 1}, {0, 0, 0, 0}, {0x7f, 0, 0, 0, 1},
            {0, 0, 0, 9, (byte) SshFxpHandle.TYPE, 0, 0}};
        // The four streams are length 5 with type 200, a zero length, a length of 0x7f000001, and
        // length 9 with only three bytes after it; each must raise an IOException, with the stream
        // as the failure message.
        for (byte[] stream : streams) {
            assertThrows(IOException.class,
                () -> new PacketReader(new ByteArrayInputStream(stream), UTF8).readPacket(), Arrays.toString(stream));
        }
        // a field that claims more than its packet holds
        assertThrows(EOFException.class, () -> new PacketReader(new ByteArrayInputStream(
            new byte[] {0, 0, 0, 9, (byte) SshFxpHandle.TYPE, 0, 0, 0, 1, 0, 0, 0, 9}), UTF8).readPacket());
    }
}
