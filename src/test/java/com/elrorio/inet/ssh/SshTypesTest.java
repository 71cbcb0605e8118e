package com.elrorio.inet.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.TestLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * The encodings of RFC 4251 5 (its examples) and the identification line.
 */
class SshTypesTest {

    @Test
    void mpintsAndNameListsAsInTheRfc() throws IOException {
        TestLicense.grant();
        String[][] mpints = {
            {"0", "00000000"}, {"9a378f9b2e332a7", "0000000809a378f9b2e332a7"}, {"80", "000000020080"},
            {"-1234", "00000002edcc"}, {"-deadbeef", "00000005ff21524111"}};
        for (String[] mpint : mpints) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new SshWriter(out).writeMpint(new BigInteger(mpint[0], 16));
            assertEquals(mpint[1], HexFormat.of().formatHex(out.toByteArray()));
            assertEquals(new BigInteger(mpint[0], 16), reader(out.toByteArray()).readMpint());
        }

        String[][] lists = {{}, {"zlib"}, {"zlib", "none"}};
        for (String[] names : lists) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new SshWriter(out).writeNameList(new SshNameList(names));
            assertEquals(String.join(",", names).length() + 4, out.size());
            assertArrayEquals(names, reader(out.toByteArray()).readNameList().getNames());
        }
    }

    @Test
    void identificationAfterBannerLinesWithoutReadingAhead() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(
            "Hello\r\nSSH-2.0-Soft_1.0 some comments\r\nnext".getBytes(StandardCharsets.US_ASCII));
        ProtocolVersion version = ProtocolVersion.readFrom(in);
        assertEquals("Hello\n", version.getBanner());
        assertEquals("2.0", version.getProtocolVersion());
        assertEquals("Soft_1.0", version.getSoftVersion());
        assertEquals("some comments", version.getComments());
        assertEquals("SSH-2.0-Soft_1.0 some comments", version.toString());
        assertEquals('n', in.read());
    }

    private static SshReader reader(byte[] data) {
        return new SshReader(new ByteArrayInputStream(data));
    }
}
