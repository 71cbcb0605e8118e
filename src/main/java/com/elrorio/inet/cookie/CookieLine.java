/*
 * Keeps the raw text, expiry and name of one cookie-file line and turns them into a FileEntry, so
 * cookies can be handled like other entries.
 */
package com.elrorio.inet.cookie;

/**
 * One line of a cookie file, split into its ten fields: domain, subdomain
 * flag, path, secure flag, expiry, name, value and three more.
 */
class CookieLine {

    private final String line;
    private final String expiry;
    private final String name;

    CookieLine(String line, String domain, String subdomains, String path, String secure, String expiry,
            String name, String value, String more1, String more2, String more3) {
        this.line = line;
        this.expiry = expiry;
        this.name = name;
    }

    /**
     * Returns the cookie as an entry named by the cookie's name, holding its
     * expiry and the line.
     */
    FileEntry toFileEntry() {
        // The entry gets no reader, so unless one is set later its getLastModified returns null.
        // The expiry goes in through the package-private setExpiry.
        FileEntry entry = new FileEntry(name, line, null);
        entry.setExpiry(expiry);
        return entry;
    }
}
