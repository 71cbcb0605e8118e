/*
 * Callback fired after a header click has sorted a file table; it receives the column clicked.
 */
package com.elrorio.ftpapplet;

/** Told when a file table has been sorted by a click on a column header. */
public interface SortListener {

    void onColumnSorted(int column);
}
