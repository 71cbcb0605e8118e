/*
 * Table model backed by a vector of FileEntry, with one column per field, that sorts whenever its
 * rows change. The sort column and direction are package fields, and refreshColumns applies them
 * with FileEntryComparator and then notifies the table.
 */
package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of a file pane: icon, name (the {@link FileEntry}), size and date, sorted by one column.
 */
public class FileTableModel extends AbstractTableModel {

    int sortColumn = 1;
    boolean descending = false;
    int columnCount = 4;
    /**
     * Header texts by column; the pane's refreshLabels replaces the whole array.
     */
    String[] names;
    private Vector entries = new Vector();

    public FileTableModel(String[] names) {
        this.names = names;
    }

    public int getRowCount() {
        return entries.size();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The column's name; the sort column carries an arrow for its order. */
    @Override
    public String getColumnName(int column) {
        if (column != sortColumn) {
            return names[column];
        }
        // Example: with sortColumn 1 and names[1] "Name", ascending order gives "Name ▲" and
        // descending order gives "Name ▼".
        return names[column] + (descending ? " \u25bc" : " \u25b2");
    }

    @Override
    public Class getColumnClass(int column) {
        // These classes let JTable pick its default renderers, for instance an icon for column 0.
        // Column 1 falls back to Object and shows the entry's toString.
        switch (column) {
            case 0:
                return ImageIcon.class;
            case 2:
                return Long.class;
            case 3:
                return Date.class;
            default:
                return Object.class;
        }
    }

    public Object getValueAt(int row, int column) {
        FileEntry entry = (FileEntry) entries.elementAt(row);
        switch (column) {
            case 0:
                return entry.getIcon();
            case 2:
                return entry.getSize();
            case 3:
                return entry.getDate();
            default:
                return entry;
        }
    }

    /** Puts new rows in and sorts them. */
    public void setEntries(Vector entries) {
        // Copies the caller's vector, so sorting never reorders the caller's list.
        this.entries = new Vector(entries);
        refreshColumns();
    }

    /** Sorts the rows by the sort column and order. */
    public void refreshColumns() {
        Collections.sort(entries, new FileEntryComparator(descending, sortColumn));
        fireTableDataChanged();
    }
}
