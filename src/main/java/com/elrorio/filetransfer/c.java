package com.elrorio.filetransfer;

/**
 * The three transfer modes a site can choose from.
 */
public enum c {
    a, b, c;

    /** All modes, in the order the site panel lists them. */
    public static c[] b() {
        return values();
    }

    /** The mode whose {@code toString()} is the given name, or {@code null}. */
    public static c b(String name) {
        for (c mode : values()) {
            if (mode.toString().equals(name)) {
                return mode;
            }
        }
        return null;
    }
}
