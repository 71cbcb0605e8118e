/*
 * Acts as the client side of SFTP version 3 as strict request and answer pairs: each operation
 * builds a packet, and request stamps it with the next id, sends and flushes it, then reads
 * exactly one packet and checks that the id matches. Only one request is ever outstanding, and the
 * synchronized methods keep callers from interleaving traffic on the shared streams and the nextId
 * counter. init sends INIT and consumes the server's VERSION, which carries no id; the other
 * operations assume that exchange is done. Transfers open a handle, loop over blocks, and close
 * the handle in finally.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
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
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.util.Assert;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongConsumer;

/**
 * The client of the SFTP protocol version 3 over a pair of streams, such as
 * those of an SSH channel running the "sftp" subsystem.
 *
 * <p>Each request gets the next request id and waits for the answer with that
 * id. Files are read and written in blocks of {@link #BLOCK_SIZE} bytes, one
 * request at a time.</p>
 */
public class SftpClient {
    /**
     * Both the version offered in INIT and the lowest server version init accepts.
     */
    public static final int VERSION = 3;
    /**
     * 32768 bytes per READ or WRITE; a data packet of this size plus its header stays well under
     * PacketReader.MAX_PACKET_LENGTH.
     */
    public static final int BLOCK_SIZE = 32 * 1024;

    private final PacketReader reader;
    private final OutputStream out;
    private final String charset;
    /**
     * Id for the next request, kept in 0..0xffffffff; starts at 0.
     */
    private long nextId;
    /**
     * 0 until init reads the server's VERSION.
     */
    private int version;
    /**
     * Volatile because abort runs without the lock on another thread, and the transfer loop
     * holding the lock has to see the change.
     */
    private volatile boolean aborted;

    /**
     * @param in stream of the server's packets
     * @param out stream to the server
     * @param charset Code name of character set of the file names
     */
    public SftpClient(InputStream in, OutputStream out, String charset) {
        // Only out is checked here; PacketReader's constructor checks in and charset.
        Assert.notNull(out);
        this.reader = new PacketReader(in, charset);
        // Leaves 1024 bytes beyond a full block for the rest of a write packet, which send then
        // pushes out with a single flush.
        this.out = new BufferedOutputStream(out, BLOCK_SIZE + 1024);
        this.charset = charset;
    }

    /**
     * Sends INIT and reads the server's VERSION.
     * @throws IOException when the server speaks a version below 3
     */
    public synchronized void init() throws IOException {
        send(new SshFxpInit(VERSION));
        SftpPacket reply = reader.readPacket();
        // The first packet back has to be VERSION; anything else, a STATUS included, ends init
        // with an IOException.
        if (!(reply instanceof SshFxpVersion)) throw new IOException("Expected SSH_FXP_VERSION, not " + reply);
        version = ((SshFxpVersion) reply).getVersion();
        // A server answering 2 is refused; one answering 4 or more is accepted, and this client
        // still sends version 3 packets.
        if (version < VERSION) throw new IOException("SFTP version " + version + " is not supported");
    }

    /**
     * @return the version the server answered with
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return the absolute, canonical form of the path
     */
    public synchronized String realpath(String path) throws IOException {
        // REALPATH has to answer with exactly one name; a count of 0 or 2 is an error rather than
        // taking the first.
        SshFxpName name = (SshFxpName) request(new SshFxpRealpath(path), SshFxpName.class, path);
        if (name.getCount() != 1) throw new IOException("Expected one name for " + path + ", not " + name.getCount());
        return name.getFilename(0);
    }

    /**
     * @return the attributes of the file, links followed
     */
    public synchronized SftpFileAttributes stat(String path) throws IOException {
        // A STATUS answer throws SftpException naming the path.
        return ((SshFxpAttrs) request(new SshFxpStat(path), SshFxpAttrs.class, path)).getAttrs();
    }

    /**
     * Lists a directory.
     * @return the entries' names, "." and ".." among them if the server sends them, mapped to their attributes
     */
    public synchronized Map listDirectory(String path) throws IOException {
        // The handle is an opaque byte string that each READDIR and the final CLOSE send back.
        byte[] handle = ((SshFxpHandle) request(new SshFxpOpendir(path), SshFxpHandle.class, path)).getHandle();
        // LinkedHashMap keeps the server's order; a name sent twice keeps its first position and
        // takes the later attributes.
        Map entries = new LinkedHashMap();
        try {
            while (true) {
                // Each READDIR returns a further batch of names; a STATUS of EOF, turned into null
                // by request, ends the listing, and any other status throws.
                SftpPacket reply = request(new SshFxpReaddir(handle), SshFxpName.class, path, SshFxpStatus.SSH_FX_EOF);
                if (reply == null) break;
                SshFxpName name = (SshFxpName) reply;
                for (int i = 0; i < name.getCount(); i++) {
                    entries.put(name.getFilename(i), name.getAttrs(i));
                }
            }
        } finally {
            // CLOSE goes out even when a READDIR fails; if CLOSE itself throws, its exception
            // replaces the one from the try block.
            closeHandle(handle, path);
        }
        return entries;
    }

    /**
     * Writes the file into the stream.
     * @param progress told the bytes written into the stream so far after each block, or null
     * @throws InterruptedIOException when {@link #abort()} stopped it
     */
    public synchronized void download(String path, OutputStream target, LongConsumer progress)
          throws IOException {
        // Cleared first, so a flag left over from an abort after an earlier transfer does not stop
        // this one.
        aborted = false;
        // Empty attributes have a flags word of 0, so no attribute field is sent with the OPEN.
        byte[] handle = openFile(path, SshFxpOpen.SSH_FXF_READ, new SftpFileAttributes());
        try {
            // done is both the count handed to progress and the offset of the next READ.
            long done = 0;
            while (true) {
                checkAborted(path);
                // A server may return fewer than 32768 bytes; the next READ starts at the new
                // offset. For a 70000-byte file, READs at 0, 32768 and 65536 return 32768, 32768
                // and 4464 bytes, and the READ at 70000 gets EOF, which becomes null.
                SftpPacket reply = request(new SshFxpRead(handle, done, BLOCK_SIZE), SshFxpData.class, path,
                    SshFxpStatus.SSH_FX_EOF);
                if (reply == null) break;
                byte[] data = ((SshFxpData) reply).getData();
                // Written before progress is told, so the reported count covers only bytes already
                // handed to target.
                target.write(data);
                done += data.length;
                if (progress != null) progress.accept(done);
            }
        } finally {
            // If target.write or checkAborted throws, the CLOSE still goes out, so the server
            // handle is released.
            closeHandle(handle, path);
        }
    }

    /**
     * Writes the stream into the file, created or cut to nothing first.
     * @param progress told the bytes written into the file so far after each block, or null
     * @throws InterruptedIOException when {@link #abort()} stopped it
     */
    public synchronized void upload(InputStream source, String path, LongConsumer progress) throws IOException {
        aborted = false;
        // WRITE with CREAT and TRUNC creates the file if missing or cuts it to zero length, so a
        // shorter upload leaves no old tail behind.
        byte[] handle = openFile(path, SshFxpOpen.SSH_FXF_WRITE | SshFxpOpen.SSH_FXF_CREAT | SshFxpOpen.SSH_FXF_TRUNC,
            new SftpFileAttributes());
        try {
            // One buffer reused for every pass; each read fills up to 32768 bytes of it.
            byte[] block = new byte[BLOCK_SIZE];
            long done = 0;
            int n;
            // The loop ends only when read returns -1 at the end of source.
            while ((n = source.read(block)) >= 0) {
                // Checked after the read, so when abort is seen, one block already read from
                // source is not sent.
                checkAborted(path);
                // A zero-byte read sends nothing and reads again.
                if (n == 0) continue;
                // A full block is sent as is; a short read is copied to its exact length (n = 1000
                // gives a 1000-byte array), so bytes left from an earlier pass are not sent.
                byte[] data = n == block.length ? block : Arrays.copyOf(block, n);
                // A null answer class means only a STATUS of OK is accepted; any other status
                // throws SftpException for path.
                request(new SshFxpWrite(handle, done, data), null, path);
                // The offset advances by the bytes sent, so the next WRITE lands directly after
                // this one.
                done += n;
                if (progress != null) progress.accept(done);
            }
        } finally {
            closeHandle(handle, path);
        }
    }

    /**
     * Stops the download or upload under way after its current block.
     */
    public void abort() {
        // Not synchronized, so it can run while a transfer holds the lock; the transfer stops at
        // its loop's next check.
        aborted = true;
    }

    /**
     * These four operations each expect a STATUS of OK and throw SftpException carrying the first
     * path for any other status.
     */
    public synchronized void rename(String from, String to) throws IOException {
        request(new SshFxpRename(from, to), null, from);
    }

    public synchronized void remove(String path) throws IOException {
        request(new SshFxpRemove(path), null, path);
    }

    public synchronized void mkdir(String path) throws IOException {
        // Empty attributes have flags 0, so no attribute field is sent with MKDIR.
        request(new SshFxpMkdir(path, new SftpFileAttributes()), null, path);
    }

    public synchronized void rmdir(String path) throws IOException {
        request(new SshFxpRmdir(path), null, path);
    }

    /**
     * Closes the stream to the server.
     */
    public synchronized void close() throws IOException {
        // Only the output side is closed here; the input stream given to the constructor is not
        // touched.
        out.close();
    }

    /**
     * A STATUS answer throws SftpException before any handle exists, which is why callers open the
     * file before entering their try blocks.
     */
    private byte[] openFile(String path, int pflags, SftpFileAttributes attrs) throws IOException {
        return ((SshFxpHandle) request(new SshFxpOpen(path, pflags, attrs), SshFxpHandle.class, path)).getHandle();
    }

    private void closeHandle(byte[] handle, String path) throws IOException {
        request(new SshFxpClose(handle), null, path);
    }

    private void checkAborted(String path) throws InterruptedIOException {
        if (aborted) throw new InterruptedIOException("Transfer of " + path + " aborted");
    }

    /**
     * Used where no status ends a sequence of requests.
     */
    private SftpPacket request(SftpPacket packet, Class answer, String path) throws IOException {
        return request(packet, answer, path, -1);
    }

    /**
     * Sends the request and reads its answer.
     * @param answer the packet class expected, or null for a status of OK
     * @param endCode a status that ends a sequence of requests, or -1
     * @return the answer, or null for a status of OK where none is expected or of the end code
     * @throws SftpException for any other status
     */
    private SftpPacket request(SftpPacket packet, Class answer, String path, int endCode) throws IOException {
        // The id is taken and the counter advanced before sending, so a failed send still moves
        // the counter on.
        long id = nextId;
        // Masked to 32 bits to fit the uint32 field on the wire: after 4294967295 the next id is
        // 0.
        nextId = (nextId + 1) & 0xffffffffL;
        packet.setId(id);
        send(packet);
        SftpPacket reply = reader.readPacket();
        // With one request outstanding, the first packet read must answer it; any other id means
        // the stream is out of step.
        if (reply.getId() != id) throw new IOException("Answer " + reply.getId() + " to request " + id);
        if (reply instanceof SshFxpStatus) {
            int code = ((SshFxpStatus) reply).getCode();
            // With no answer class, OK means success; with one, only endCode is a normal end. A
            // READ at end of file gets SSH_FX_EOF, equal to endCode, so null comes back; an OK
            // answering a READ throws SftpException.
            if (answer == null ? code == SshFxpStatus.SSH_FX_OK : code == endCode) return null;
            throw new SftpException(path, code);
        }
        // A non-status packet is an error when no packet was expected or it is of another class.
        if (answer == null || !answer.isInstance(reply)) throw new IOException("Unexpected answer: " + reply);
        return reply;
    }

    private void send(SftpPacket packet) throws IOException {
        // Flushed after every packet because the caller reads the answer next; without it the
        // request could sit in the buffer while readPacket waits.
        packet.writePacketTo(out, charset);
        out.flush();
    }
}
