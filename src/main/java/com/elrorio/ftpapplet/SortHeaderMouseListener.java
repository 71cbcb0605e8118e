package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Mouse listener which can handle sorting on the column headers. 
 */
public class SortHeaderMouseListener extends MouseAdapter {

    // Reference to the table
    protected JTable table;
    private SortListener sortListener;
    final FileTableModel owner;

    /**
     * A new event listener, which'll listen for mouse clicks 
     * on a table model's column header.
     * 
     * @param owner FileTableModel the model that will feature 
     * a re-sortable column.
     * @param table JTable the table with sortable columns.
     */
    public SortHeaderMouseListener(FileTableModel owner, JTable table) {
        super();
        this.owner = owner;
        this.table = table;
    }

    /**
     * A new event listener, which'll listen for mouse clicks 
     * on a table model's column header.
     * 
     * @param owner FileTableModel the model to sort with.
     */
    public SortHeaderMouseListener(FileTableModel owner) {
        super();
        this.owner = owner;
    }

    /**
     * Sets the table to which the receiver should listen.
     * 
     * @param table JTable the table the listener is to be 
     * attached to.
     */
    public void setTable(JTable table) {
        this.table = table;
    }

    /**
     * Sets the receiver's listener.
     * 
     * @param listener SortListener the listener to notify.
     */
    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    /**
     * This is the event that actually initiates sorting on a 
     * column.
     * 
     * @param event MouseEvent the event to react to.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        boolean debug = FtpAppletController.debugEnabled;
        if (!(table.isEnabled() || debug)) {
            return;
        }
        TableColumnModel colModel = table.getColumnModel();
        int index = colModel.getColumnIndexAtX(event.getX());
        if (!debug && (index < 0)) {
            return;
        }
        TableColumn tableCol = colModel.getColumn(index);
        int modelIndex = tableCol.getModelIndex();
        // Clicking the current sort column flips the order, any other column becomes the sort column.
        if (!debug && (modelIndex == owner.sortColumn)) {
            owner.descending = !owner.descending;
        } else {
            owner.sortColumn = modelIndex;
        }
        for (int i = 0; i < owner.columnCount; i++) {
            TableColumn column = colModel.getColumn(i);
            column.setHeaderValue(owner.getColumnName(column.getModelIndex()));
            if (debug) {
                sortListener.onColumnSorted(i + 1);
                return;
            }
        }
        table.getTableHeader().repaint();
        owner.refreshColumns();
        table.tableChanged(new TableModelEvent(owner));
        table.repaint();
        modelIndex = table.columnAtPoint(new Point(event.getX(), event.getY()));
        sortListener.onColumnSorted(modelIndex);
    }
}
