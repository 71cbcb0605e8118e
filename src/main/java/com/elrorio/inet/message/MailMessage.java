/*
 * Collects part entities, makes them the message's parts on build, and sends the serialized result
 * in one SMTP dialogue. transmit builds first, then takes the sender and recipients from the
 * headers through AddressParser. It opens a socket to the host and goes through the greeting,
 * HELO, MAIL, RCPT, DATA and QUIT, checking each reply code. An I/O failure or an unexpected reply
 * becomes a HeaderException, and the socket is always closed.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.Host;
import com.elrorio.inet.header.MimeEntity;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A mail message: a MIME entity whose headers (From, To, Cc, Subject, ...) are set by the caller,
 * built from the entities added to it and sent over SMTP to a {@link Host}.
 */
public class MailMessage extends MimeEntity {

    // entities added since the last build
    private Vector entities = new Vector();

    public MailMessage() throws HeaderException {
        super();
    }

    /**
     * Sends the message to the specified host.
     *
     * @param host The host to which this message will be sent.
     */
    public void send(Host host) throws HeaderException {
        // send treats the message as plain, so no MIME-Version header is added.
        transmit(host, true);
    }

    /**
     * Builds the message and sends it over SMTP: the sender is taken from the From header,
     * the recipients from the To and Cc headers.
     *
     * @param host  the mail host
     * @param plain true for a message without MIME parts, false to mark it with a MIME-Version header
     */
    protected void transmit(Host host, boolean plain) throws HeaderException {
        if (!plain) {
            // Set before build, so the header is part of the serialized data.
            setHeader("MIME-Version", "1.0");
        }
        byte[] data = build();
        // To and Cc recipients are merged into one list, and each becomes a RCPT TO.
        Vector recipients = addresses("To");
        Enumeration cc = addresses("Cc").elements();
        while (cc.hasMoreElements()) {
            recipients.addElement(cc.nextElement());
        }
        Vector from = addresses("From");
        // Checked before any connection is made, so a message missing an address never opens a
        // socket.
        if (from.isEmpty() || recipients.isEmpty()) {
            throw new HeaderException("A message needs a From and a To or Cc address");
        }
        try {
            Socket socket = new Socket(host.getName(), host.getPort());
            try {
                InputStream in = socket.getInputStream();
                OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                reply(in, 220);
                // HELO names the client by its local IP address in brackets.
                command(out, in, "HELO [" + socket.getLocalAddress().getHostAddress() + "]", 250);
                // Only the first From address becomes the envelope sender.
                command(out, in, "MAIL FROM:<" + from.elementAt(0) + ">", 250);
                for (int i = 0; i < recipients.size(); i++) {
                    command(out, in, "RCPT TO:<" + recipients.elementAt(i) + ">", 250);
                }
                command(out, in, "DATA", 354);
                // lines end with CR LF; a line starting with a dot gets a second one
                boolean lineStart = true;
                for (int i = 0; i < data.length; i++) {
                    // A lone LF becomes CR LF, and an existing CR LF is left alone; for example,
                    // a\nb is sent as a\r\nb.
                    if (data[i] == '\n' && (i == 0 || data[i - 1] != '\r')) {
                        out.write('\r');
                    }
                    // A line that starts with '.' is sent starting with '..', so it cannot end the
                    // data early.
                    if (lineStart && data[i] == '.') {
                        out.write('.');
                    }
                    out.write(data[i]);
                    lineStart = data[i] == '\n';
                }
                // The closing dot needs a line of its own, so CR LF is added first when the data
                // did not end with a newline.
                command(out, in, (lineStart ? "" : "\r\n") + ".", 250);
                command(out, in, "QUIT", 221);
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            throw new HeaderException(e.getMessage(), e);
        }
    }

    /**
     * Builds the MIME form of this message; the entities added since the last build become its parts.
     */
    public byte[] build() throws HeaderException {
        // The parts are rebuilt only when entities were added; a build with no new entities
        // serializes the existing parts again.
        if (!entities.isEmpty()) {
            clearParts();
            for (int i = 0; i < entities.size(); i++) {
                addPart((MimeEntity) entities.elementAt(i));
            }
            // Cleared so that the next build does not add the same entities a second time.
            entities.clear();
        }
        return serialize();
    }

    /**
     * Adds an entity that becomes a part of the message on the next build.
     */
    protected void addEntity(MimeEntity entity) {
        entities.addElement(entity);
    }

    private Vector addresses(String header) {
        Vector list = new Vector();
        String value = getHeaderValue(header);
        if (value != null) {
            Enumeration e = new AddressParser(value).elements();
            while (e.hasMoreElements()) {
                // Only the address goes into the envelope; the label is dropped.
                list.addElement(((Address) e.nextElement()).getValue());
            }
        }
        return list;
    }

    private static void command(OutputStream out, InputStream in, String line, int code) throws IOException {
        out.write((line + "\r\n").getBytes("US-ASCII"));
        // Flushed because out is buffered and the host must get the line before reply waits for
        // its answer.
        out.flush();
        reply(in, code);
    }

    // reads a reply, with its continuation lines, and checks its code
    private static void reply(InputStream in, int code) throws IOException {
        String line;
        do {
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) != '\n') {
                // End of stream before a newline means the host closed the connection.
                if (c == -1) {
                    throw new IOException("Connection closed by the mail host");
                }
                if (c != '\r') {
                    sb.append((char) c);
                }
            }
            line = sb.toString();
        } while (line.length() > 3 && line.charAt(3) == '-');
        // The code is matched as a prefix; for example, 250 accepts "250 OK".
        if (!line.startsWith(Integer.toString(code))) {
            throw new IOException("Mail host replied: " + line);
        }
    }
}
