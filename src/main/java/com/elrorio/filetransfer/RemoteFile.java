package com.elrorio.filetransfer;

import java.util.Date;

/**
 * One entry of a remote directory listing.
 */
public class RemoteFile {

    private final String path;
    private final String owner;
    private final boolean directory;
    private final boolean link;
    private final long size;
    private final Date modified;
    private final boolean readable;
    private final boolean writable;

    public RemoteFile(String path, String owner, boolean directory, boolean link, long size, Date modified,
        boolean readable, boolean writable) {
        this.path = path;
        this.owner = owner;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }
}
