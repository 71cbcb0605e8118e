/*
 * Parses a MIME message from a file or the built-in sample and prints it as a tree. print lists an
 * entity's headers and its text, then calls itself on each part with two more spaces of indent, so
 * nested multiparts indent deeper at each level.
 */
package examples;

import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.util.TestLicense;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

/**
 * Parses a MIME message and prints its headers, its text and its parts.
 * Usage: MimeParseExample [file] (a small multipart message is used when none is given).
 */
public class MimeParseExample {

    /**
     * Lines end in CRLF and a blank line ends each header block. The Subject is an RFC 2047
     * encoded word. The body has two parts between "--b1" delimiters, closed by "--b1--".
     */
    static final String SAMPLE = "From: ann@example.org\r\n"
            + "Subject: =?UTF-8?B?R3LDvMOfZQ==?=\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain\r\n\r\nHello\r\n"
            + "--b1\r\nContent-Type: text/html\r\n\r\n<p>Hello</p>\r\n"
            + "--b1--\r\n";

    public static void main(String[] args) throws Exception {
        TestLicense.grant();
        // getBytes uses the platform charset, which makes no difference for this all-ASCII sample.
        byte[] data = args.length > 0 ? Files.readAllBytes(Paths.get(args[0])) : SAMPLE.getBytes();
        print(new MimeEntity(data), "");
    }

    static void print(MimeEntity entity, String indent) throws Exception {
        Enumeration headers = entity.getAllHeaders();
        while (headers.hasMoreElements()) {
            // The cast requires every header to be a ParameterizedHeader; any other kind throws
            // ClassCastException.
            ParameterizedHeader h = (ParameterizedHeader) headers.nextElement();
            System.out.println(indent + h.getName() + ": " + h.getValue());
        }
        System.out.println(indent + "text: " + entity.getText());
        Enumeration parts = entity.getParts();
        int n = 0;
        while (parts.hasMoreElements()) {
            // The pre-increment numbers the parts from 1.
            System.out.println(indent + "part " + ++n);
            print((MimeEntity) parts.nextElement(), indent + "  ");
        }
    }
}
