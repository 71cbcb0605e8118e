/*
 * Drives the S3 session from ClientFactory against an in-process S3Proxy that serves a transient
 * store holding one container named bucket, with fixed access and secret keys. A dynamic proxy
 * records listener calls into events, as in the FTP test. Single transfers are also watched
 * through the listener list of the session's underlying transfer. Tests cover bucket and prefix
 * navigation, single-file transfer with progress and ETag, folder upload and download, the
 * download thread refusing a key that leaves the local folder, renaming, deleting, and path
 * relativizing.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.checksum.ChecksumAlgorithm;
import com.elrorio.checksum.Checksums;
import com.elrorio.ftpapplet.client.ClientFactory;
import com.elrorio.ftpapplet.gui.SettingsStore;
import com.elrorio.inet.events.PathUtils;
import com.elrorio.inet.events.TransferFailedEvent;
import com.elrorio.inet.events.TransferListener;
import com.elrorio.inet.events.TransferProgressEvent;
import com.elrorio.inet.events.TransferStatusEvent;
import com.elrorio.inet.events.s3.S3Upload;
import com.elrorio.util.TestLicense;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.nio2blob.TransientNio2BlobStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The S3 session made by ClientFactory from a site, against S3Proxy (in-memory store) on 127.0.0.1.
 */
class S3TransferTest {
    /**
     * A new folder for each test, unlike the static proxy, so local files never carry over;
     * objects in the bucket do.
     */
    @TempDir
    File work;
    static S3Proxy proxy;

    /** Names of the listener methods called, progress with its byte count. */
    final List<String> events = new Vector<String>();

    @BeforeAll
    static void start() throws Exception {
        TestLicense.grant();
        // The container is made before the proxy starts; no test creates a bucket itself.
        TransientNio2BlobStore store = new TransientNio2BlobStore();
        store.createContainer("bucket");
        // Port 0 lets the system choose a free port, read back later through getPort; the proxy
        // accepts requests signed with version 2 or version 4.
        proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        proxy.start();
        // Polls every 10 ms until the proxy reports STARTED, so no test connects before it is
        // ready.
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        proxy.stop();
    }

    TransferSession connect(String secret) throws Exception {
        SettingsStore site = new SettingsStore();
        site.setProtocol("s3");
        // The host includes the scheme, so the client talks plain HTTP to the proxy.
        site.setHost("http://127.0.0.1");
        site.setPort(proxy.getPort());
        site.setUser("access");
        site.setPassword(secret);
        TransferSession client = (TransferSession) ClientFactory.createClient(site);
        client.addListener((FileTransferListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {FileTransferListener.class}, (p, method, args) -> events.add(method.getName()
                + (args[0] instanceof FileTransferProgressEvent ? " " + ((FileTransferProgressEvent) args[0]).getBytes() : ""))));
        // The credentials are checked here: a wrong secret makes connect throw TransferException,
        // as the first test shows.
        client.connect();
        return client;
    }

    File file(String path, String text) throws Exception {
        File file = new File(work, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static List<String> names(TransferSession client) throws Exception {
        List<String> names = new ArrayList<String>();
        // listEntries returns an Enumeration of RemoteFile. Folders get a trailing slash so they
        // can be told apart from objects, e.g. "bucket/" at the root.
        for (Object entry : Collections.list(client.listEntries())) {
            names.add(((RemoteFile) entry).getPath() + (((RemoteFile) entry).isDirectory() ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void connectsFromTheSiteAndChangesBucketAndPrefix() throws Exception {
        assertThrows(TransferException.class, () -> connect("wrong"));
        TransferSession client = connect("secret");
        assertTrue(client.isConnected());
        // The root lists buckets as folders, not objects.
        assertEquals("/", client.getCurrentDirectory());
        assertTrue(names(client).contains("bucket/"));
        assertFalse(client.changeDirectory("/nobucket"));
        assertTrue(client.changeDirectory("bucket"));
        // Uploading cd/sub/x.txt is what makes the prefixes cd and cd/sub exist; the next change
        // into cd/sub relies on it.
        client.putFile(file("x.txt", "x"), "cd/sub/x.txt", 1);
        assertTrue(client.changeDirectory("cd/sub"));
        assertEquals("/bucket/cd/sub", client.getCurrentDirectory());
        // A relative path with .. resolves against the current prefix; a missing target returns
        // false and leaves the directory where it was, as returnToParent then shows.
        assertFalse(client.changeDirectory("../none"));
        client.returnToParent();
        assertEquals("/bucket/cd", client.getCurrentDirectory());
        assertEquals(List.of("sub/"), names(client));
        client.disconnect();
        assertFalse(client.isConnected());
        // Progress is filtered out because its count depends on how a transfer is chunked. The
        // three changeDir events are bucket, cd/sub and returnToParent; the two failed changes add
        // none.
        assertEquals(List.of("connected", "changeDir", "upload", "changeDir", "changeDir", "disconnected"),
            events.stream().filter(e -> !e.startsWith("progress")).toList());
    }

    @Test
    void singleFileUpAndDownWithProgress() throws Exception {
        TransferSession client = connect("secret");
        client.changeDirectory("/bucket");
        // Seed 1 makes the 100000 bytes identical in every run.
        byte[] data = new byte[100000];
        new java.util.Random(1).nextBytes(data);
        File local = new File(work, "data.bin");
        Files.write(local.toPath(), data);
        List<TransferProgressEvent> progress = new Vector<TransferProgressEvent>();
        // Registered directly on the session's underlying transfer, to see the key, the
        // transferred count and the total, which FileTransferListener events do not carry.
        TransferSession.transferOf(client).getEventListeners().add(TransferListener.class, new TransferListener() {
            public void transferProgress(TransferProgressEvent event) {
                progress.add(event);
            }

            public void transferStatus(TransferStatusEvent event) {
            }

            public void transferFailed(TransferFailedEvent event) {
            }
        });
        client.putFile(local, "single/data.bin", data.length);
        // The last progress event must cover the whole file: its key, transferred count and total
        // all match.
        TransferProgressEvent last = progress.get(progress.size() - 1);
        assertEquals("single/data.bin", last.getKey());
        assertEquals(data.length, last.getTransferred());
        assertEquals(data.length, last.getTotalBytes());
        assertTrue(events.contains("progress " + data.length));

        client.changeDirectory("single");
        // The size is looked up relative to the current prefix single and is the 100000 bytes
        // stored.
        assertEquals(data.length, client.getFileSize("data.bin"));
        File down = new File(work, "down");
        down.mkdir();
        client.setLocalDir(down);
        events.clear();
        progress.clear();
        client.getFile("data.bin", data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(down, "data.bin").toPath()));
        assertEquals(data.length, progress.get(progress.size() - 1).getTransferred());
        // The final progress comes second to last and download last, so completion is reported
        // after all progress.
        assertEquals("progress " + data.length, events.get(events.size() - 2));
        assertEquals("download", events.get(events.size() - 1));
        // A key that does not exist fails with TransferException.
        assertThrows(TransferException.class, () -> client.getFile("missing.bin", 0));

        // the rule the threads' check rests on: the ETag of an object put in one part is the MD5 of the file
        assertEquals(Checksums.compute(local, ChecksumAlgorithm.md5()), new S3Upload(client.getClient(), "single/etag.bin",
            local).upload(TransferSession.transferOf(client)).getETag());
    }

    @Test
    void folderUploadStopsAtTheKeysTheEmptiedLiteralGarbles() throws Exception {
        TransferSession client = connect("secret");
        client.changeDirectory("/bucket");
        file("up/a.txt", "alpha");
        // S3UploadThread:97,102 replace an emptied literal with the separator: the folder "up" becomes "/u/p/" and its
        // folder object "/u/p//"; the SDK sends the "//" as "/%2F" and the server refuses the request (403, or it
        // closes the connection first)
        TransferException e = assertThrows(TransferException.class, () -> client.putFile(new File(work, "up"), "up", 0));
        // The failure wraps the SDK's SdkClientException, so it came from an S3 request.
        assertInstanceOf(SdkClientException.class, e.getCause());
        // No object under the prefix up exists afterwards.
        assertTrue(client.getClient().getS3().listObjects("bucket", "up").getObjectSummaries().isEmpty());
    }

    @Test
    void folderDownloadMakesTheTreeAndRefusesKeysOutsideTheFolder() throws Exception {
        TransferSession client = connect("secret");
        client.changeDirectory("/bucket");
        // Sizes 5 and 4 are the byte lengths of alpha and beta; they come back below as the
        // progress counts.
        client.putFile(file("t/a.txt", "alpha"), "tree/a.txt", 5);
        client.putFile(file("t/b.txt", "beta"), "tree/sub/b.txt", 4);
        // A folder object with no file under it; the download must still make it a local folder.
        client.createFolder("tree/empty");
        File down = new File(work, "down");
        down.mkdir();
        client.setLocalDir(down);
        events.clear();
        // A key that names a folder prefix downloads the whole tree under the local folder; the
        // size passed is 0.
        client.getFile("tree", 0);
        // the thread's session hands its progress on to the owner's listeners
        assertEquals(List.of("progress 5", "progress 4", "download"), events);
        assertEquals("alpha", Files.readString(new File(down, "tree/a.txt").toPath()));
        assertEquals("beta", Files.readString(new File(down, "tree/sub/b.txt").toPath()));
        assertTrue(new File(down, "tree/empty").isDirectory());

        // the thread itself, with the MD5 check, and a key that climbs out of the local folder
        client.setLocalDir(new File(work, "inner"));
        // The thread is given its summaries by hand, one real object from tree/sub/ and one
        // made-up key, instead of listing them itself.
        S3DownloadThread thread = new S3DownloadThread(client, true, client);
        thread.getObjectSummaries().addAll(client.getClient().getS3().listObjects("bucket", "tree/sub/").getObjectSummaries());
        // A summary with a key only; the key climbs one level out of the local folder.
        S3ObjectSummary evil = new S3ObjectSummary();
        evil.setKey("../evil.txt");
        thread.getObjectSummaries().add(evil);
        // join waits for the whole run; the failure stays on the thread and is read through
        // getFailure.
        thread.start();
        thread.join();
        // The real object, added first, is still written; the made-up key then fails with a
        // message naming the local folder and writes nothing outside it.
        assertEquals("beta", Files.readString(new File(work, "inner/tree/sub/b.txt").toPath()));
        assertInstanceOf(TransferException.class, thread.getFailure());
        assertTrue(thread.getFailure().getMessage().contains("outside the local folder"));
        assertFalse(new File(work, "evil.txt").exists());
    }

    @Test
    void renamesAndDeletesObjects() throws Exception {
        TransferSession client = connect("secret");
        client.changeDirectory("/bucket");
        client.putFile(file("r.txt", "r"), "ren/r.txt", 1);
        client.putFile(file("s.txt", "s"), "ren/s.txt", 1);
        client.changeDirectory("ren");
        // Renames within the current prefix; the listing then shows the new name beside the
        // untouched s.txt.
        client.renameFile("r.txt", "q.txt");
        assertEquals(List.of("q.txt", "s.txt"), names(client));
        client.removeFile("s.txt");
        assertEquals(List.of("q.txt"), names(client));
        client.returnToParent();
        // The prefix still holds q.txt when it is deleted with the flag true; afterwards ren can
        // no longer be entered.
        client.deleteDirectory("ren", true);
        assertFalse(client.changeDirectory("ren"));
        // A base that ends in a slash is stripped from the path: /a/b/c against /a/ gives b/c.
        assertEquals("b/c", PathUtils.relativize("/a/b/c", "/a/"));
        // A path outside the base comes back whole behind PATH_PREFIX: /b/a/c against /a gives
        // PATH_PREFIX + "/b/a/c", so /a in the middle of the path is not taken for the base.
        assertEquals(TransferSession.PATH_PREFIX + "/b/a/c", PathUtils.relativize("/b/a/c", "/a"));
    }
}
