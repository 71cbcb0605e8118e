/*
 * Calls each transfer mode's copy directly on in-memory streams, checking line-ending conversion
 * by direction and file name, the progress values sent to the client's handler, and that an abort
 * stops later copies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The copy rules of the transfer modes; through FtpClient the ASCII and automatic modes stop at TYPE,
 * whose argument is emptied (FtpClient:2243, 2248).
 */
class TransferModeTest {

    /**
     * Passes the text length as the total and 0 as the last argument, and returns the written
     * bytes decoded with the default charset.
     */
    private static String copy(TransferMode mode, String text, String name, int direction) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mode.copy(new ByteArrayInputStream(text.getBytes()), out, name, direction, text.length(), 0L);
        return out.toString();
    }

    @Test
    void copiesAsTheTypeSays() throws Exception {
        TestLicense.grant();
        FtpClient client = new FtpClient();
        List<Long> progress = new ArrayList<>();
        client.setHandler((name, direction, bytes, total) -> progress.add(bytes));
        String eol = System.lineSeparator();
        // Direction 1 turns CRLF into the local line separator; direction 0, in the next line,
        // turns a bare LF into CRLF and leaves an existing CRLF alone.
        assertEquals("a" + eol + "b" + eol, copy(new AsciiTransferMode(client), "a\r\nb\r\n", "x.txt", 1));
        assertEquals("a\r\nb\r\n", copy(new AsciiTransferMode(client), "a\nb\r\n", "x.txt", 0));
        // The automatic mode converts the .txt name as text and copies the .bin name unchanged.
        assertEquals("a\r\nb", copy(new AutoTransferMode(client), "a\nb", "x.txt", 0));
        assertEquals("a\nb", copy(new AutoTransferMode(client), "a\nb", "x.bin", 0));
        assertEquals("a\r\nb", copy(new BinaryTransferMode(client), "a\r\nb", "x.txt", 1));
        // One value per copy, each the length of its input: 6, 5, 3, 3 and 4 bytes.
        assertEquals(List.of(6L, 5L, 3L, 3L, 4L), progress);
        client.abortTransfers();
        // After abortTransfers, a copy writes nothing.
        assertEquals("", copy(new BinaryTransferMode(client), "data", "x.bin", 1));
    }
}
