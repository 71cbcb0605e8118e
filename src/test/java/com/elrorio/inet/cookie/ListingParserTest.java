/*
 * Feeds sample directory listings in Unix ls, machine-readable fact, Windows and VMS formats
 * through the matching parser and checks the FileEntry fields each line yields. It also drives the
 * FEAT and MLST readers through a lambda that answers commands in place of a server, and checks
 * ChecksumCalculator against java.util.zip.CRC32. Every parser is reached through the parse
 * helper, so entry order follows line order and skipped lines simply leave no entry.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.TestLicense;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

class ListingParserTest {

    /**
     * Runs once for the whole class, before any parser or reader is built.
     */
    @BeforeAll
    static void license() {
        TestLicense.grant();
    }

    /**
     * Wraps the text in a BufferedReader and collects the Enumeration from parseLines into a List
     * so tests can index entries; lines the parser skips leave no entry, which is why the asserted
     * sizes are smaller than the line counts.
     */
    private static List<FileEntry> parse(ListingParser parser, String text) throws Exception {
        return Collections.list(parser.parseLines(new BufferedReader(new StringReader(text))));
    }

    @Test
    void lsLinesBecomeEntries() throws Exception {
        // The total header yields no entry, and the short last line is dropped as well, so three
        // of the five lines remain.
        List<FileEntry> entries = parse(new BasicListingParser(), String.join("\n",
                "total 12",
                "-rw-r--r--   1 alice  staff     1234 Jan  5 12:34 notes.txt",
                "drwxr-xr-x   2 alice  staff     4096 Mar 10  2021 old stuff",
                "lrwxrwxrwx   1 root   root        11 Feb  1 09:00 current -> release-2",
                // seven tokens: no time and no name (the parser read an eighth token here)
                "-rw-r--r--   1 alice  staff        0 Jan  5"));
        assertEquals(3, entries.size());

        FileEntry file = entries.get(0);
        assertEquals("notes.txt", file.getFilename());
        assertEquals(1234, file.getSize());
        assertEquals("alice", file.getUser());
        assertEquals("staff", file.getGroup());
        // Month and day are joined by one space even though the listing pads the day with two.
        assertEquals("Jan 5", file.getDate());
        assertEquals("12:34", file.getTime());
        assertFalse(file.isDirectory());

        FileEntry dir = entries.get(1);
        // The name keeps its inner space: everything after the time column is taken as the name.
        assertEquals("old stuff", dir.getFilename());
        // For an entry with a year instead of a clock time, the year sits in the time column, so
        // getTime returns 2021.
        assertEquals("2021", dir.getTime());
        assertTrue(dir.isDirectory());

        FileEntry link = entries.get(2);
        assertTrue(link.isLink());
        assertFalse(link.isDirectory());
        // A symbolic link keeps the arrow and target inside the filename, and its leading l does
        // not mark a directory.
        assertEquals("current -> release-2", link.getFilename());

        // the date patterns are emptied (BasicListingParser:25-29): the parser the entry holds gives no date
        assertNull(file.getLastModified());
    }

    @Test
    void machineListing() throws Exception {
        // The cdir and pdir lines for . and .. give no entry, so five CRLF-separated lines give
        // three entries.
        List<FileEntry> entries = parse(new MachineListingParser(), String.join("\r\n",
                "type=cdir;modify=20240115103000; .",
                "type=pdir;modify=20240101000000; ..",
                "type=file;size=1234;modify=20240115103000.123;UNIX.owner=Alice;UNIX.group=staff;UNIX.mode=0644; notes 1.txt",
                "Type=DIR;modify=20240115103000; sub",
                "type=OS.unix=slink:/target;modify=20240115103000; lnk"));
        assertEquals(3, entries.size());
        FileEntry file = entries.get(0);
        assertEquals("notes 1.txt", file.getFilename());
        assertEquals(1234, file.getSize());
        assertEquals("Alice", file.getUser());
        // The permissions are UNIX.mode as written, with the leading zero kept.
        assertEquals("0644", file.getPermissions());
        assertFalse(file.isDirectory());
        // The modify fact is read as UTC, and the expected Date has whole seconds, so the .123
        // fraction must not reach the parsed value for the two to be equal.
        assertEquals(utc("2024-01-15 10:30:00"), file.getLastModified());
        // Fact names and values match without regard to case: Type=DIR marks a directory.
        assertTrue(entries.get(1).isDirectory());
        assertTrue(entries.get(2).isLink());
        // For type OS.unix=slink the text after the colon becomes the link target.
        assertEquals("/target", entries.get(2).getLinkTarget());
    }

    @Test
    void windowsAndVmsListings() throws Exception {
        // Two-digit and four-digit years both resolve to 2024, and both the AM form and the
        // 24-hour clock are read; the expected times use the local zone because the listing
        // carries none.
        List<FileEntry> win = parse(new WindowsListingParser(), String.join("\n",
                "01-15-24  10:30AM       <DIR>          My Docs",
                "01-15-2024  22:05             1234 report final.txt"));
        assertEquals(2, win.size());
        // The <DIR> marker in the size column makes the entry a directory.
        assertTrue(win.get(0).isDirectory());
        assertEquals("My Docs", win.get(0).getFilename());
        assertEquals(local("2024-01-15 10:30:00"), win.get(0).getLastModified());
        assertEquals("report final.txt", win.get(1).getFilename());
        assertEquals(1234, win.get(1).getSize());
        assertEquals(local("2024-01-15 22:05:00"), win.get(1).getLastModified());

        // The header, blank lines and the Total line give no entries, and the long name whose
        // details wrap onto the next line still forms one entry.
        List<FileEntry> vms = parse(new VmsListingParser(), String.join("\n",
                "Directory DISK$USER:[ALICE]",
                "",
                "LOGIN.COM;3          2/3       15-JAN-2024 10:30:00  [STAFF,ALICE]  (RWED,RWED,RE,)",
                "A_VERY_LONG_FILE_NAME.TXT;1",
                "                     5/6       16-JAN-2024 11:00     [STAFF,ALICE]  (RWED,RWED,RE,)",
                "SUBDIR.DIR;1         1/3       15-JAN-2024 10:30:00  [STAFF,ALICE]  (RWE,RWE,RE,E)",
                "",
                "Total of 3 files, 8/12 blocks."));
        assertEquals(3, vms.size());
        assertEquals("LOGIN.COM", vms.get(0).getFilename());
        // The size comes from the used block count: 2 blocks of 512 bytes give 1024.
        assertEquals(1024, vms.get(0).getSize());
        // The owner [STAFF,ALICE] splits into the group before the comma and the user after it.
        assertEquals("ALICE", vms.get(0).getUser());
        assertEquals("STAFF", vms.get(0).getGroup());
        // The version suffix ;1 is stripped from the name.
        assertEquals("A_VERY_LONG_FILE_NAME.TXT", vms.get(1).getFilename());
        // A time without seconds, 11:00, is read as 11:00:00.
        assertEquals(local("2024-01-16 11:00:00"), vms.get(1).getLastModified());
        // The .DIR extension is dropped from the name and turns the entry into a directory.
        assertEquals("SUBDIR", vms.get(2).getFilename());
        assertTrue(vms.get(2).isDirectory());
    }

    @Test
    void serverFacts() throws Exception {
        FeatureListReader features = new FeatureListReader();
        features.setCommandSource(cmd -> cmd.equals("FEAT")
                ? "211-Features:\r\n MDTM\r\n SIZE\r\n MLST type*;size*;\r\n211 End" : null);
        // Only the indented lines between 211- and 211 End become features, each without its
        // leading space.
        assertArrayEquals(new Object[] {"MDTM", "SIZE", "MLST type*;size*;"}, features.readFeatures());

        FileInfoReader info = new FileInfoReader();
        info.setPath("/pub/a.txt");
        info.setCommandSource(cmd -> cmd.equals("MLST /pub/a.txt")
                ? "250-Listing /pub/a.txt\r\n type=file;size=5;modify=20240115103000; /pub/a.txt\r\n250 End" : null);
        // read sends MLST with the path set above, and the fact line inside the 250 block gives
        // the entry.
        FileEntry entry = info.read();
        assertEquals("/pub/a.txt", entry.getFilename());
        assertEquals(5, entry.getSize());

        // A reply with no fact line cannot give an entry, so read throws InetException.
        info.setCommandSource(cmd -> "250 Listing done");
        assertThrows(InetException.class, info::read);
    }

    @Test
    void checksumReadsTheGivenLength() throws Exception {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926L, new ChecksumCalculator().compute(new ByteArrayInputStream(data), data.length));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        // With length 4 only the first four bytes, 1234, may be summed, even though the stream
        // holds nine.
        crc.update(data, 0, 4);
        assertEquals(crc.getValue(), new ChecksumCalculator().compute(new ByteArrayInputStream(data), 4));
    }

    /**
     * Parses in GMT so the expected instant does not depend on the machine's zone.
     */
    private static Date utc(String text) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.parse(text);
    }

    /**
     * Uses the default zone, like the listings that carry no zone.
     */
    private static Date local(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }
}
