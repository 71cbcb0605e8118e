package examples;

import com.elrorio.inet.header.Host;
import com.elrorio.inet.message.AttachmentMessage;
import com.elrorio.util.TestLicense;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;

/**
 * Builds a mail with a text body, an HTML body and an attachment, and sends it.
 * Usage: SendMailExample [host port] (an SMTP server is started on 127.0.0.1 when none is given).
 */
public class SendMailExample {

    public static void main(String[] args) throws Exception {
        TestLicense.grant();
        GreenMail smtp = null;
        Host host;
        // Both host and port are needed; a single argument is ignored and the local server is
        // used.
        if (args.length > 1) {
            host = new Host(args[0], Integer.parseInt(args[1]));
        } else {
            // Port 0 lets the system pick a free port, which is read back from the running server
            // once it has started.
            smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            smtp.start();
            host = new Host("127.0.0.1", smtp.getSmtp().getPort());
        }
        File notes = File.createTempFile("notes", ".txt");
        Files.writeString(notes.toPath(), "first line\nsecond line\n");
        AttachmentMessage message = new AttachmentMessage();
        message.setHeader("From", "Ann <ann@example.org>");
        message.setHeader("To", "bob@example.org");
        message.setHeader("Subject", "Notes");
        message.setTextBody("Hello Bob, the notes are attached.");
        message.setHtmlBody("<p>Hello Bob, the notes are attached.</p>");
        // Attached under the name notes.txt rather than the temporary file's generated name.
        message.addAttachment(notes, "notes.txt");
        try {
            message.send(host);
            System.out.println("sent to " + host.getName() + ":" + host.getPort());
        } catch (Exception e) {
            // Printed rather than rethrown so the finally block still reports and stops the local
            // server; the cause is added because the send may wrap the underlying error.
            System.out.println("send failed: " + e + (e.getCause() != null ? ", caused by " + e.getCause() : ""));
        } finally {
            if (smtp != null) {
                System.out.println("messages received: " + smtp.getReceivedMessages().length);
                smtp.stop();
            }
        }
    }
}
