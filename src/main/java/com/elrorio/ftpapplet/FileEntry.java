/*
 * Value object for one pane row. Its natural order ignores the name and follows the group first
 * and the listing index second.
 */
package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

/**
 * One row of a file pane: a folder ({@code type} 1) or a file (0), with its place in the listing.
 * Entries sort by their group, then by their place in the listing.
 */
public class FileEntry implements Comparable {

    private String name;
    private int type;
    private int index;
    private int group;
    private ImageIcon icon;
    private Date modified;
    private Long size;

    public FileEntry(String name, int type, int index, int group) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public Date getDate() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * Example: an entry with group 0, index 9 sorts before one with group 1, index 0. Two group 0
     * entries with indexes 3 and 7 sort with 3 first. The argument must be a FileEntry.
     */
    public int compareTo(Object o) {
        FileEntry other = (FileEntry) o;
        if (group != other.group) {
            return group < other.group ? -1 : 1;
        }
        return Integer.compare(index, other.index);
    }

    @Override
    public String toString() {
        // The name column, where column 1 returns the entry itself, shows this text.
        return name;
    }
}
