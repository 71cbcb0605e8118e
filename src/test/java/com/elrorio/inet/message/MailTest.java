/*
 * Builds an AttachmentMessage with fixed headers, text and HTML bodies and file attachments, and
 * checks that building or sending it ends in a HeaderException. A GreenMail SMTP server on a free
 * loopback port starts before each test, together with the licence, and stops after it. The part
 * counts show that each build replaces the parts of the one before rather than adding to them.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.Host;
import com.elrorio.util.TestLicense;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class MailTest {

    /**
     * Port 0 lets the server choose a free port, read back later with getSmtp().getPort().
     */
    GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @BeforeEach
    void start() {
        TestLicense.grant();
        smtp.start();
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    /**
     * Fixed headers and both bodies, plus one attachment named after its file.
     */
    AttachmentMessage message(File attachment) throws Exception {
        AttachmentMessage m = new AttachmentMessage();
        m.setHeader("From", "Ann <ann@example.org>");
        m.setHeader("To", "bob@example.org");
        m.setHeader("Subject", "Notes");
        m.setTextBody("Hello Bob");
        m.setHtmlBody("<p>Hello Bob</p>");
        m.addAttachment(attachment, attachment.getName());
        return m;
    }

    // the MIME form cannot be written: its charset is an emptied literal (MimeEntity:559), so nothing is sent
    @Test
    void sendingMailStopsAtMimeSerialization(@TempDir Path dir) throws Exception {
        File notes = Files.writeString(dir.resolve("notes.txt"), "one\ntwo\n").toFile();
        AttachmentMessage m = message(notes);
        // The build fails before any SMTP exchange, so the server receives nothing.
        HeaderException e = assertThrows(HeaderException.class, () -> m.send(new Host("127.0.0.1", smtp.getSmtp().getPort())));
        assertInstanceOf(UnsupportedEncodingException.class, e.getCause());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void changedMessageIsBuiltAgain(@TempDir Path dir) throws Exception {
        AttachmentMessage m = message(Files.writeString(dir.resolve("a.txt"), "a").toFile());
        assertThrows(HeaderException.class, m::build);
        // The failed build still leaves two parts.
        assertEquals(2, Collections.list(m.getParts()).size());
        m.addAttachment(Files.writeString(dir.resolve("b.txt"), "b").toFile(), "b.txt");
        assertThrows(HeaderException.class, m::build);
        // With a second attachment the count is three, not five: the second build replaces the
        // parts of the first.
        assertEquals(3, Collections.list(m.getParts()).size());
    }

    @Test
    void unreadableAttachmentFailsTheBuild(@TempDir Path dir) throws Exception {
        AttachmentMessage m = message(Files.writeString(dir.resolve("a.txt"), "a").toFile());
        Path b = dir.resolve("b.txt");
        // The file is added before it exists on disk.
        m.addAttachment(b.toFile(), "b.txt");
        HeaderException e = assertThrows(HeaderException.class, m::build);
        // The missing file surfaces as the cause of the build failure.
        assertInstanceOf(FileNotFoundException.class, e.getCause());
        // once the file is there, the next build takes each attachment once (and stops at MimeEntity:559)
        Files.writeString(b, "b");
        assertThrows(HeaderException.class, m::build);
        // Three parts again, so the earlier failed build left no duplicate attachment behind.
        assertEquals(3, Collections.list(m.getParts()).size());
    }
}
