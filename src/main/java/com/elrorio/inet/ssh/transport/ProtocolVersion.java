/*
 * Reads and writes the SSH identification line and keeps the banner lines that came before it.
 * readFrom reads one byte at a time, up to and including each LF. It collects every
 * non-identification line into the banner and splits the first line that starts with "SSH-" into
 * the protocol version, the software version and the comments. toString rebuilds that line, and
 * writeTo sends it with CR LF.
 */
package com.elrorio.inet.ssh.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The identification string of an SSH side (RFC 4253 4.2):
 * "SSH-protoversion-softwareversion SP comments", and the banner lines
 * that the side sent before it.
 */
public class ProtocolVersion {
    private static final String CHARSET = "UTF-8";
    /**
     * The length check runs before each byte is stored, so a line may hold up to 256 bytes before
     * its LF, a trailing CR included; the 257th byte throws.
     */
    private static final int MAX_LINE = 255;

    private final String banner;
    private final String protocolVersion;
    private final String softVersion;
    private final String comments;

    public ProtocolVersion(String banner, String protocolVersion, String softVersion, String comments) {
        this.banner = banner;
        this.protocolVersion = protocolVersion;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    public String getBanner() {
        return banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Writes the identification line.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write((this + "\r\n").getBytes(CHARSET));
        out.flush();
    }

    /**
     * Reads lines up to the identification line; the lines before it are
     * the banner. Reads no byte past the line.
     */
    public static ProtocolVersion readFrom(InputStream in) throws IOException {
        StringBuilder banner = new StringBuilder();
        while (true) {
            String line = readLine(in);
            if (line.startsWith("SSH-")) {
                // The search starts at index 4 so that the dash of "SSH-" is skipped. For example,
                // "SSH-2.0-x_1 some note" gives protocol "2.0", software "x_1" and comments "some
                // note".
                int dash = line.indexOf('-', 4);
                if (dash < 0) throw new TransportException("Bad identification: " + line);
                // The space is searched only after the version dash, so the software version ends
                // at the first space, and a line with no space has empty comments.
                int space = line.indexOf(' ', dash);
                String softVersion = space < 0 ? line.substring(dash + 1) : line.substring(dash + 1, space);
                String comments = space < 0 ? "" : line.substring(space + 1);
                return new ProtocolVersion(banner.toString(), line.substring(4, dash), softVersion, comments);
            }
            // Lines before the identification are joined with LF, and their CR has already been
            // stripped.
            banner.append(line).append('\n');
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Single-byte reads leave the stream positioned just after the LF, so the binary packets
        // that follow are not consumed here.
        while ((b = in.read()) != '\n') {
            if (b < 0) throw new TransportException("Connection closed before the identification");
            if (line.size() > MAX_LINE) throw new TransportException("Identification line too long");
            line.write(b);
        }
        String s = line.toString(CHARSET);
        // Only one trailing CR is removed, so both CR LF and bare LF line endings are accepted.
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * @return the identification line without CR LF
     */
    public String toString() {
        // Empty comments drop the separating space too, so a line parsed by readFrom prints back
        // the same way, provided its software version contains no space.
        return "SSH-" + protocolVersion + "-" + softVersion + (comments.length() > 0 ? " " + comments : "");
    }
}
