/*
 * Builds a file pane around a CustomTable over a FileTableModel and registers itself with the
 * controller as the local or remote pane. Column identifiers, renderers and the sort header
 * listener are set up in the constructor, and the static getters hand the private table, column
 * ids and renderers to package helpers. Mouse presses and releases open the popup menu, and a left
 * double click calls activate, which subclasses override. New listings arrive through setEntries,
 * which hands them to the model on the event thread.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The local file pane: the folder's entries in a sortable table, with a popup menu. Double click or Enter opens a
 * folder. {@link FileListPanel} is the remote pane built the same way.
 */
public class FileBrowserPanel extends HighlightPanel implements SortListener {

    protected FtpAppletController controller;
    private FileTableModel model;
    private CustomTable table;
    private ContextPopupMenu popupMenu;
    private File currentDirectory;
    private String nameColumnId = "name";
    private String sizeColumnId = "size";
    private String dateColumnId = "date";
    private TableCellRenderer nameRenderer = new DefaultTableCellRenderer();
    private TableCellRenderer sizeRenderer;
    private TableCellRenderer dateRenderer;

    public FileBrowserPanel(FtpAppletController controller, PropertyFile resources) {
        this(controller, resources, false);
    }

    /**
     * With remote true, the object must be a FileListPanel, since it is cast in order to register
     * as the remote pane.
     */
    FileBrowserPanel(FtpAppletController controller, PropertyFile resources, boolean remote) {
        this.controller = controller;
        if (remote) {
            controller.registerRemotePane((FileListPanel) this);
        } else {
            controller.registerLocalPane(this);
        }
        sizeRenderer = new FileSizeRenderer(controller);
        // A new SimpleDateFormat is made for each cell from the controller's current display
        // format, so a format change shows at the next repaint. A null date gives an empty cell.
        dateRenderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : new SimpleDateFormat(FileBrowserPanel.this.controller.getDisplayFormat())
                        .format(value));
            }
        };
        model = new FileTableModel(columnNames());
        table = new CustomTable(this, model);
        table.setShowGrid(false);
        // Multiple interval selection is used only when the controller allows it; otherwise only
        // one row can be selected at a time.
        table.setSelectionMode(controller.isMultipleSelection() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        // Identifiers are assigned by position, so this order must match the model's columns:
        // icon, name, size, date.
        String[] ids = {"icon", nameColumnId, sizeColumnId, dateColumnId};
        for (int i = 0; i < ids.length; i++) {
            table.getColumnModel().getColumn(i).setIdentifier(ids[i]);
        }
        table.getColumnModel().getColumn(0).setMaxWidth(24);
        // Header clicks sort only when sorting is enabled. The panel registers as sort listener so
        // that onColumnSorted can clear the selection.
        if (controller.isSortingEnabled()) {
            SortHeaderMouseListener sorter = new SortHeaderMouseListener(model, table);
            sorter.setSortListener(this);
            table.getTableHeader().addMouseListener(sorter);
        }
        highlightEnabled = controller.isDragAndDropEnabled();
        table.addMouseMotionListener(new ResizeDragListener(this));
        popupMenu = new ContextPopupMenu(remote ? "remote" : "local", resources, controller, remote);
        // The popup is checked on both press and release because platforms differ on which of the
        // two events is the popup trigger.
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    activate();
                }
            }
        };
        table.addMouseListener(mouse);
        JScrollPane scrollPane = new JScrollPane(table);
        // The same listener is also added to the scroll pane, so clicks in the empty area below
        // the rows reach the same handlers.
        scrollPane.addMouseListener(mouse);
        scrollPane.getViewport().setBackground(table.getBackground());
        add(scrollPane);
    }

    private String[] columnNames() {
        return new String[]{"", controller.getText("Name"), controller.getText("Size"), controller.getText("Modified")};
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int row = table.rowAtPoint(e.getPoint());
            // A popup click on an unselected row selects just that row. On a row that is already
            // selected, the existing selection, possibly several rows, is kept for the popup.
            if (row >= 0 && !table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    /** Opens the selected folder (the local pane; the remote pane also opens files). */
    void activate() {
        FileEntry entry = getSelectedEntry();
        // Only folders (type 1) open here; files are ignored in the local pane. If
        // currentDirectory is still null, the File is built from the name alone.
        if (entry != null && entry.getType() == 1) {
            controller.openLocalDirectory(new File(currentDirectory, entry.getName()));
        }
    }

    public ContextPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void refreshLabels() {
        // Replacing names alone does not update the header. Each column's header value is
        // therefore set again from getColumnName, which also puts back the sort arrow.
        model.names = columnNames();
        for (int i = 0; i < model.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(model.getColumnName(i));
        }
        table.getTableHeader().repaint();
        popupMenu.updateTexts();
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    /** Shows the given {@link FileEntry} rows (on the event thread). */
    public void setEntries(final Vector entries) {
        // The model is changed on the event thread, so callers may pass a listing from any thread.
        // The model copies the vector when the task runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.setEntries(entries);
            }
        });
    }

    public FileTableModel getModel() {
        return model;
    }

    public JTable getTable() {
        return table;
    }

    /** The selected row, or {@code null}. */
    public FileEntry getSelectedEntry() {
        int row = table.getSelectedRow();
        // The model sorts itself, so view row numbers equal model row numbers. With several rows
        // selected, this returns the first one.
        return row < 0 ? null : (FileEntry) model.getValueAt(row, 1);
    }

    /** The selected rows that are files. */
    public Vector<FileEntry> getSelectedFiles() {
        Vector<FileEntry> files = new Vector<FileEntry>();
        for (int row : table.getSelectedRows()) {
            FileEntry entry = (FileEntry) model.getValueAt(row, 1);
            // Folders are left out, so a selection made up only of folders yields an empty vector.
            if (entry.getType() == 0) {
                files.add(entry);
            }
        }
        return files;
    }

    /** A new sort order leaves no row selected. */
    public void onColumnSorted(int column) {
        // Sorting moves entries to other rows, so a kept selection would point at different files.
        table.clearSelection();
    }

    /**
     * Static accessors let package helpers reach the private table, the column ids and the
     * renderers.
     */
    static JTable getTable(FileBrowserPanel browser) {
        return browser.table;
    }

    static String getNameColumnId(FileBrowserPanel browser) {
        return browser.nameColumnId;
    }

    static String getSizeColumnId(FileBrowserPanel browser) {
        return browser.sizeColumnId;
    }

    static String getDateColumnId(FileBrowserPanel browser) {
        return browser.dateColumnId;
    }

    static TableCellRenderer getNameRenderer(FileBrowserPanel browser) {
        return browser.nameRenderer;
    }

    static TableCellRenderer getSizeRenderer(FileBrowserPanel browser) {
        return browser.sizeRenderer;
    }

    static TableCellRenderer getDateRenderer(FileBrowserPanel browser) {
        return browser.dateRenderer;
    }
}
