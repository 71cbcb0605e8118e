/*
 * Lists the three modes and looks one up by name, giving null when no name matches.
 */
package com.elrorio.filetransfer;

/**
 * The three transfer modes a site can choose from.
 */
public enum SiteTransferMode {
    a, b, c;

    /** All modes, in the order the site panel lists them. */
    public static SiteTransferMode[] all() {
        return values();
    }

    /** The mode whose {@code toString()} is the given name, or {@code null}. */
    public static SiteTransferMode forName(String name) {
        for (SiteTransferMode mode : values()) {
            // The match is exact and case-sensitive on toString, which for these constants is the
            // constant's own name.
            if (mode.toString().equals(name)) {
                return mode;
            }
        }
        return null;
    }
}
