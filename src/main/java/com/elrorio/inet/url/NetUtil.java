/*
 * Static helpers for Base64 encoding and decoding of byte ranges, splitting strings, wildcard
 * matching of byte arrays, hex digests, byte-array equality and opening sockets with a time limit.
 * Encoding and decoding both look characters up in base64Alphabet. The hex and connect helpers use
 * strings built at class load by decode and xorChars. The wildcard matcher calls itself again at
 * each candidate position after a '*'. connect runs the connection attempt on its own thread and
 * waits for it for at most the given time.
 */
package com.elrorio.inet.url;

import java.net.Socket;
import java.util.Vector;

class NetUtil {

    /**
     * Index i of this table holds the character for the 6-bit value i; base64Value searches it the
     * other way round.
     */
    private static final byte[] base64Alphabet = decode(xorChars("")).getBytes();

    /**
     * Maps an encoded character back to its 6-bit value by a linear search of the table; '=' and
     * any character not in the table both give 0.
     */
    private static byte base64Value(byte val) {
        if (val == '=') {
            return 0;
        }
        for (int i = 0; i < base64Alphabet.length; i++) {
            if (val == base64Alphabet[i]) {
                return (byte) i;
            }
        }
        return 0;
    }

    /**
    * To decode data from Base64.
    *
    * @param    data            the input Base64 encoded data
    * @param    offset            the input data offset
    * @param    length            the input data length
    * @return the Base64 decoded data
    */
    static byte[] base64Decode(byte[] data, int offset, int length) {
        // Decoding never yields more bytes than input characters, so length bounds the buffer, and
        // the result is trimmed to j at the end. Input is read four characters at a time, so
        // length must be a multiple of four.
        byte[] temp = new byte[length];
        byte b1, b2, b3;

        int j = 0;
        for (int i = offset; i < offset + length; i += 4) {
            // The first byte is the 6 bits of the first character followed by the top 2 bits of
            // the second; e.g. values 19 and 22 give (19 << 2) | (16 >>> 4) = 76 | 1 = 77.
            b1 = (byte) ((base64Value(data[i]) << 2) | ((base64Value(data[i + 1]) & 0x30) >>> 4));
            temp[j++] = b1;

            // padding ends the encoded data
            if (data[i + 2] == '=') {
                break;
            }

            b2 = (byte) (((base64Value(data[i + 1]) & 0x0f) << 4) | ((base64Value(data[i + 2]) & 0x3c) >>> 2));
            temp[j++] = b2;

            // A single '=' in the last position means the group carried only two bytes.
            if (data[i + 3] == '=') {
                break;
            }

            b3 = (byte) (((base64Value(data[i + 2]) & 0x03) << 6) | (base64Value(data[i + 3]) & 0x3f));
            temp[j++] = b3;
        }

        byte[] result = new byte[j];
        System.arraycopy(temp, 0, result, 0, j);

        return result;
    }

    /**
     * To encode data to Base64.
     *
     * @param    data            the input data
     * @param    offset            the input data offset
     * @param    length            the input data length
     * @return the Base64 encoded data
     */
    static byte[] base64Encode(byte[] data, int offset, int length) {

        // Each three input bytes become four characters, and length * 2 + 2 always covers that;
        // e.g. length 1 gives 4 slots for the 4 characters written.
        byte[] temp = new byte[length * 2 + 2];
        byte s1, s2, s3, s4;

        // thr marks the end of the last whole three-byte group; e.g. offset 0 and length 5 give
        // thr 3 and leave 2 bytes for the padded tail.
        int thr = offset + (length / 3) * 3;
        int j = 0;
        for (int i = offset; i < thr; i += 3) {
            // Bytes are signed, so a shift brings in sign bits; the masks keep only the intended 6
            // bits.
            s1 = (byte) ((data[i] >>> 2) & 0x3f);
            temp[j++] = base64Alphabet[s1];
            s2 = (byte) (((data[i] & 0x03) << 4) | ((data[i + 1] >>> 4) & 0x0f));
            temp[j++] = base64Alphabet[s2];
            s3 = (byte) (((data[i + 1] & 0x0f) << 2) | ((data[i + 2] >>> 6) & 0x03));
            temp[j++] = base64Alphabet[s3];
            s4 = (byte) (data[i + 2] & 0x3f);
            temp[j++] = base64Alphabet[s4];
        }

        int left = offset + length - thr;

        // One leftover byte fills two characters, the last with its low 4 bits zero, plus two '='
        // pads; two leftover bytes fill three characters plus one pad.
        if (left == 1) {
            s1 = (byte) ((data[thr] >>> 2) & 0x3f);
            temp[j++] = base64Alphabet[s1];
            s2 = (byte) (((data[thr] & 0x03) << 4) & 0x3f);
            temp[j++] = base64Alphabet[s2];
            temp[j++] = '=';
            temp[j++] = '=';
        } else if (left == 2) {
            s1 = (byte) ((data[thr] >>> 2) & 0x3f);
            temp[j++] = base64Alphabet[s1];
            s2 = (byte) (((data[thr] & 0x03) << 4) | ((data[thr + 1] >>> 4) & 0x0f));
            temp[j++] = base64Alphabet[s2];
            s3 = (byte) (((data[thr + 1] & 0x0f) << 2) & 0x3f);
            temp[j++] = base64Alphabet[s3];
            temp[j++] = '=';
        }

        byte[] result = new byte[j];
        System.arraycopy(temp, 0, result, 0, j);

        return result;
    }

    /**
    * To split string by delimeter.
    *
    * @param    string            the input string.
    * @param    delim            the input delimeter.
    * @return split result (array of parts).
    */
    static String[] split(String string, String delim) {
        // Each piece before an occurrence of delim is collected, empty pieces included, and the
        // text after the last occurrence is always added, so a string without delim gives a
        // one-element array.
        Vector v = new Vector();

        int n;
        int offset = 0;
        while (true) {
            if ((n = string.indexOf(delim, offset)) < 0) {
                v.addElement(string.substring(offset));
                break;
            } else {
                v.addElement(string.substring(offset, n));
                offset = n + 1;
            }
        }

        String[] parts = new String[v.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = (String) v.elementAt(i);
        }

        return parts;
    }

    /**
     * To match a sequence of bytes agains a pattern.
     *
     * @param    pattern    pattern sequence of bytes
     * @param    str            sequence of bytes to match pattern
     * @return true if str matches pattern
     */
    static boolean wildcardMatch(byte[] pattern, byte[] str) {
        return wildcardMatchAt(pattern, 0, str, 0);
    }

    /**
     * Matches pattern from index i against str from index j. '\\' makes the next pattern byte
     * literal, '?' matches any one byte and '*' matches any run. An empty pattern never matches,
     * not even an empty str.
     */
    private static boolean wildcardMatchAt(byte[] pattern, int i, byte[] str, int j) {

        int plen = pattern.length;
        if (plen == 0) {
            return false;
        }

        int slen = str.length;
        while (i < plen && j < slen) {
            if (pattern[i] == '\\') {
                if (i + 1 == plen) {
                    return false;
                }
                i++;
                if (pattern[i] != str[j]) {
                    return false;
                }
                i++;
                j++;
                continue;
            }
            switch (pattern[i]) {
                case '*':
                    if (plen == i + 1) {
                        return true;
                    }

                    i++;
                    ch:
                    for (int k = pattern[i]; j < slen; j++) {
                        if (k != '?' && k != '\\' && k != str[j]) {
                            continue ch;
                        }
                        boolean res = wildcardMatchAt(pattern, i, str, j);
                        if (res) {
                            return true;
                        }
                    }

                    return false;

                case '?':
                    i++;
                    j++;
                    break;

                default:
                    if (pattern[i] != str[j]) {
                        return false;
                    }
                    i++;
                    j++;
                    // once str is used up, the rest matches if the pattern is done or only a last '*' is left
                    if (j >= slen && (i >= plen || (pattern[i] == '*' && i + 1 == plen))) {
                        return true;
                    }
                    break;
            }
        }
        // Once the loop ends, the match holds only if both arrays are used up, with one trailing
        // '*' allowed to match nothing.
        return (i == plen || (i + 1 == plen && pattern[i] == '*')) && (j == slen);
    }

    /**
     * To get the hex digest of a sequence of bytes.
     *
     * @param    digester        digester to use
     * @param    data            data to digest
     * @return the hex digest of data
     */
    static String toHex(java.security.MessageDigest digester, byte[] data) {
        try {
            // Reset first so data fed earlier to the same digester does not mix into this digest.
            // Any exception returns encoded[0] in place of a digest.
            digester.reset();
            digester.update(data, 0, data.length);
            byte[] digest = digester.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // & 0xff turns the signed byte into 0..255, e.g. byte -1 gives 255, which splits
                // into nibbles 15 and 15, high nibble first.
                int d = digest[i] & 0xff;
                sb.append(hexDigits[(d >>> 4) & 0x0f]);
                sb.append(hexDigits[d & 0x0f]);
                if (i + 1 < digest.length) {
                    sb.append("");
                }
            }

            return sb.toString();
        } catch (Exception e) {
            return encoded[0];
        }
    }

    private static String[] hexDigits = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    static boolean bytesEqual(byte[] a, byte[] b) {
        // Lengths are compared first, then each byte in order, returning at the first difference.
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0, n = a.length; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    static Socket connect(String host, int port, long timeout) throws Exception {

        // A timeout of 0 connects on the calling thread with no limit, and any failure is rethrown
        // as a plain Exception carrying the original's text.
        if (timeout == 0) {
            try {
                return new Socket(host, port);
            } catch (Exception e) {
                throw new Exception(e.toString());
            }
        }

        // One-element arrays let the ConnectTask thread hand back the socket or the exception it
        // got; both are read here after the wait.
        Socket sock[] = new Socket[1];
        Exception err[] = new Exception[1];
        String errMsg = "";

        Thread t = new Thread(new ConnectTask(sock, host, port, err));
        t.setName(encoded[2] + host);

        t.start();
        try {
            // join returns after at most timeout milliseconds, even if the attempt is still
            // running. An interrupt while waiting is ignored and falls through to the same check.
            t.join(timeout);
            errMsg = encoded[3];
        } catch (InterruptedException ignored) {
        }

        // No socket at this point means failure or time-out. A stored exception's text replaces
        // the built message, and the worker thread is interrupted before the throw.
        if (sock[0] == null) {
            errMsg = errMsg + encoded[1];
            if (err[0] != null) {
                errMsg = err[0].toString();
            }
            t.interrupt();
            throw new Exception(errMsg);
        }
        return sock[0];
    }

    /**
     * Only a one-character string is changed here, its single char XORed with a fixed constant;
     * other lengths pass through unchanged.
     */
    private static char[] xorChars(String val) {
        char[] s = val.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x72;
        }
        return s;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result so equal texts share one instance.
     */
    private static String decode(char[] enc) {
        int i = 0;
        for (int n = enc.length; i < n; i++) {
            enc[i] ^= i % 5 == 0 ? 0x6C : i % 5 == 1 ? 0x18 : i % 5 == 2 ? 0x22 : i % 5 == 3 ? 0x63 : 0x72;
        }
        return new String(enc).intern();
    }

    /**
     * Strings used by toHex and connect, built once when the class loads.
     */
    private static final String[] encoded = new String[]{
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };
}
