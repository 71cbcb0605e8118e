/*
 * An unchangeable list of names that round-trips through one US-ASCII SSH string joined by commas;
 * the array is cloned on the way in and out, so callers cannot alter it.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * SSH name-list: the names joined by commas in one string.
 */
public final class SshNameList {
    private static final String CHARSET = "US-ASCII";

    private final String[] names;

    public SshNameList(String[] names) {
        this.names = names.clone();
    }

    public String[] getNames() {
        return names.clone();
    }

    public boolean contains(String name) {
        return Arrays.asList(names).contains(name);
    }

    public static SshNameList readFrom(InputStream in) throws IOException {
        String value = SshString.readValue(in, CHARSET);
        // An empty string means no names, because split would otherwise return one empty name; the
        // -1 limit keeps trailing empties, so "a,,b," gives four names.
        return new SshNameList(value.length() == 0 ? new String[0] : value.split(",", -1));
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeValue(toString(), CHARSET, out);
    }

    public String toString() {
        return String.join(",", names);
    }
}
