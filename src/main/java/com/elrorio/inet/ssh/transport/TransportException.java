/*
 * An IOException subclass for transport failures, with constructors for no message, a plain
 * message, or a wrapped exception. The wrapping constructor turns the cause's class name and
 * message into text joined by two fixed pieces from a static table and keeps the original
 * exception as the cause.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException {

    public TransportException() {
    }

    public TransportException(String message) {
        super(message);
    }

    /**
     * Message is decodedStrings[1], then the class name, then decodedStrings[0], then
     * e.getMessage(); a null message is appended as "null". initCause works here because the
     * String constructor sets no cause. A null e throws NullPointerException at getClass.
     */
    public TransportException(Exception e) {
        this(decodedStrings[1] + e.getClass().getName() + decodedStrings[0] + e.getMessage());
        initCause(e);
    }

    /**
     * Fixed text pieces for the wrapping constructor, filled in the static block at class load.
     */
    private static final String decodedStrings[];

    static {
        // Each character is XORed with a key by position modulo 5 (23, 104, 71, 71, then 115); the
        // second array uses the same cycle.
        String s[] = new String[2];
        char ac[] = "".toCharArray();
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            char ch = ac[i];
            int byte0;
            switch (i % 5) {
            case 0:
                byte0 = 23;
                break;

            case 1:
                byte0 = 104;
                break;

            case 2:
                byte0 = 71;
                break;

            case 3:
                byte0 = 71;
                break;

            default:
                byte0 = 115;
                break;
            }
            ac[i] = (char)(ch ^ byte0);
        }

        s[0] = new String(ac);
        s[0] = s[0].intern();
        char ac1[] = "".toCharArray();
        int l = ac1.length;
        for (int k = 0; l > k; k++) {
            char ch1 = ac1[k];
            int i1;
            switch (k % 5) {
            case 0:
                i1 = 23;
                break;

            case 1:
                i1 = 104;
                break;

            case 2:
                i1 = 71;
                break;

            case 3:
                i1 = 71;
                break;

            default:
                i1 = 115;
                break;
            }
            ac1[k] = (char)(ch1 ^ i1);
        }

        s[1] = new String(ac1);
        s[1] = s[1].intern();
        decodedStrings = s;
    }

}
