/*
 * Runs ZipArchiver through its public methods on real files in a temporary folder. Every listener
 * callback is recorded into the lists added, extracted and progress, and the written archives are
 * checked with java.util.zip. The tests cover a folder round trip, an archive written inside the
 * folder it packs, flat file lists, pause and resume, extraction with no destination, and an entry
 * that climbs out of the destination.
 */
package com.elrorio.compression;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.TestLicense;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiverTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files never carry over
     * between tests.
     */
    @TempDir
    File tmp;

    /**
     * Instance lists: JUnit makes a new instance for each test, so each test starts with them
     * empty.
     */
    private final List<String> added = new ArrayList<String>();
    private final List<String> extracted = new ArrayList<String>();
    private final List<ProgressEvent> progress = new ArrayList<ProgressEvent>();

    @BeforeAll
    static void licence() {
        // Static and run once, before the first archiver is made in any test.
        TestLicense.grant();
    }

    /**
     * Each call returns a new archiver whose listener feeds the shared lists; transfer events are
     * ignored.
     */
    private ZipArchiver archiver() {
        ZipArchiver zip = new ZipArchiver();
        zip.addListener(new CompressionListener() {
            public void onTransfer(TransferEvent event) {
            }

            public void onProgress(ProgressEvent event) {
                progress.add(event);
            }

            public void onEntryAdded(AddedEntryEvent event) {
                // Only the file name is kept, not the path, so assertions compare bare names like
                // "b.txt".
                added.add(event.getFile().getName());
            }

            public void onFileExtracted(FileExtractedEvent event) {
                extracted.add(event.getFile().getName());
            }
        });
        return zip;
    }

    private static File write(File file, String text) throws IOException {
        // Creates missing parent folders so nested paths like sub/b.txt can be written in one
        // call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<String>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                names.add(e.getName());
            }
        }
        // Sorted because the order of entries in the archive is not what the tests check.
        Collections.sort(names);
        return names;
    }

    @Test
    void zipsFolderAndExtractsIt() throws Exception {
        File src = new File(tmp, "src");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "bravo!");
        new File(src, "empty").mkdirs();
        File zip = new File(tmp, "out.zip");

        archiver().compress(src, zip);
        // The expected names use File.separator and include the top folder src; the empty folder's
        // entry ends in a separator.
        String sep = File.separator;
        assertEquals(List.of("src" + sep + "a.txt", "src" + sep + "empty" + sep, "src" + sep + "sub" + sep + "b.txt"),
            entries(zip));
        Collections.sort(added);
        // Only the two files raise onEntryAdded; the folders raise none.
        assertEquals(List.of("a.txt", "b.txt"), added);
        assertTrue(progress.stream().allMatch(p -> p.getOperation() == OperationType.COMPRESS));
        // progress is counted per folder: sub/ holds only b.txt
        assertTrue(progress.stream().anyMatch(p -> p.getDone() == 6 && p.getPercent() == 100.0));

        File dest = new File(tmp, "dest");
        dest.mkdirs();
        // Extracts into an existing folder and recreates the top folder src inside it.
        archiver().extract(zip, dest);
        assertEquals("bravo!", new String(Files.readAllBytes(new File(dest, "src/sub/b.txt").toPath()), "UTF-8"));
        // The empty folder survives the round trip through its separator-terminated entry.
        assertTrue(new File(dest, "src/empty").isDirectory());
        Collections.sort(extracted);
        assertEquals(List.of("a.txt", "b.txt"), extracted, "directory entries are no extracted files");
    }

    @Test
    void archiveInsideTheZippedFolderLeavesItselfOut() throws Exception {
        File src = new File(tmp, "self");
        write(new File(src, "a.txt"), "alpha");
        // The source folder is also the destination, so the archive is written inside it. The test
        // finds the archive as the only file other than a.txt and checks that it holds a.txt
        // alone, not itself.
        archiver().compress(src, src);
        File[] archives = src.listFiles(f -> !f.getName().equals("a.txt"));
        assertEquals(1, archives.length);
        assertEquals(List.of("self" + File.separator + "a.txt"), entries(archives[0]));
    }

    @Test
    void fileListEntriesHaveNoLeadingSeparator() throws Exception {
        // The file sits in x, yet its entry is only its name: a file list is stored without parent
        // folders.
        File a = write(new File(tmp, "x/a.txt"), "alpha");
        File zip = new File(tmp, "list.zip");
        archiver().compressFiles(zip, new Vector<File>(List.of(a)));
        assertEquals(List.of("a.txt"), entries(zip));
    }

    @Test
    void pausedFileListGoesOnWhenResumed() throws Exception {
        // Three buffers of data leave room for a progress event at exactly one buffer, which is
        // where the second listener pauses.
        File a = write(new File(tmp, "big.txt"), "x".repeat(3 * ZipArchiver.BUFFER_SIZE));
        File zip = new File(tmp, "paused.zip");
        ZipArchiver zipper = archiver();
        zipper.addListener(new CompressionListener() {
            public void onTransfer(TransferEvent event) {
            }

            public void onProgress(ProgressEvent event) {
                if (event.getDone() == ZipArchiver.BUFFER_SIZE) {
                    // The pause is requested from inside the progress callback and lifted from a
                    // separate thread 200 ms later. The size check after that shows the whole file
                    // was still written.
                    zipper.pause();
                    new Thread(() -> {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        zipper.resume();
                    }).start();
                }
            }

            public void onEntryAdded(AddedEntryEvent event) {
            }

            public void onFileExtracted(FileExtractedEvent event) {
            }
        });
        zipper.compressFiles(zip, new Vector<File>(List.of(a)));
        try (ZipFile zf = new ZipFile(zip)) {
            assertEquals(a.length(), zf.getEntry("big.txt").getSize());
        }
    }

    @Test
    void extractsArchiveNamedWithoutFolder() throws Exception {
        // Relative names with no parent folder put the archive in the working directory, outside
        // TempDir, so the finally block deletes it and its output itself.
        File zip = new File("zip-archiver-test-" + System.nanoTime() + ".zip");
        File out = new File(zip.getName() + ".d");
        try {
            try (ZipOutputStream o = new ZipOutputStream(new FileOutputStream(zip))) {
                // The only entry sits under a folder named after the archive plus .d. The test
                // expects extract with no destination to unpack it beside the archive, as
                // <name>.zip.d/a.txt.
                o.putNextEntry(new ZipEntry(out.getName() + "/a.txt"));
                o.write('a');
                o.closeEntry();
            }
            archiver().extract(zip);
            assertEquals(List.of("a.txt"), extracted);
            assertEquals(1, new File(out, "a.txt").length());
        } finally {
            new File(out, "a.txt").delete();
            out.delete();
            zip.delete();
        }
    }

    @Test
    void refusesEntriesOutsideTheDestination() throws Exception {
        File zip = new File(tmp, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry name that climbs one level above the destination; extraction must throw an
            // ArchiveException that mentions outside and must not create escaped.txt in tmp.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        File dest = new File(tmp, "d");
        dest.mkdirs();
        ArchiveException e = assertThrows(ArchiveException.class, () -> archiver().extract(zip, dest));
        assertTrue(e.getMessage().contains("outside"));
        assertFalse(new File(tmp, "escaped.txt").exists());
    }
}
