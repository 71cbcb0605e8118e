/*
 * Keeps the transfer queue as two parallel lists, the jobs vector and the table model's rows,
 * where job i is always row i. addJob appends to both, and setStatus and setProgress find a job's
 * row by id and update one cell. Jobs reported done are remembered by id in the finished set.
 * reset removes only those jobs, from both lists at once, so the two stay aligned.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.job.TransferJob;
import com.elrorio.ftpapplet.job.TransferMode;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The transfer queue: one row per job (file, direction, progress, status) and a bar for the job under way.
 * Clear takes the finished jobs off.
 */
public class ProgressPanel extends JPanel {

    private FtpAppletController controller;
    private DefaultTableModel model;
    private JTable table;
    /**
     * Same order as the table rows; rowOf relies on this to turn an index here into a row number.
     */
    private Vector<TransferJob> jobs = new Vector<TransferJob>();
    /**
     * Ids of jobs reported done that have not yet been cleared.
     */
    private Set<Long> finished = new HashSet<Long>();
    /**
     * Shows the percentage last reported by any job, from 0 to 100.
     */
    private JProgressBar bar = new JProgressBar(0, 100);

    public ProgressPanel(FtpAppletController controller) {
        super(new BorderLayout());
        this.controller = controller;
        model = new DefaultTableModel(new Object[]{controller.getText("File"), controller.getText("Direction"),
                controller.getText("Progress"), controller.getText("Status")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are display only; all updates come through setValueAt below.
                return false;
            }
        };
        table = new JTable(model);
        table.setDefaultRenderer(Object.class, new TableLabelRenderer(this));
        bar.setStringPainted(true);
        JButton clear = new JButton(controller.getText("Clear"));
        clear.addActionListener(new ResetActionListener(this));
        JPanel south = new JPanel(new BorderLayout());
        south.add(bar, BorderLayout.CENTER);
        south.add(clear, BorderLayout.EAST);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public void addJob(TransferJob job, String name) {
        jobs.add(job);
        // A new row reads 0% and Queued until the job reports.
        model.addRow(new Object[]{name, controller.getText(job.getMode() == TransferMode.DOWNLOAD ? "Download" : "Upload"),
                "0%", controller.getText("Queued")});
    }

    /** The jobs not yet started. */
    public Vector<TransferJob> getQueuedJobs() {
        // A new vector on each call, so callers can keep it while the queue changes.
        Vector<TransferJob> queued = new Vector<TransferJob>();
        for (TransferJob job : jobs) {
            if (job.isQueued()) {
                queued.add(job);
            }
        }
        return queued;
    }

    /**
     * Linear search that returns -1 when no job has the id; callers then ignore the update.
     */
    private int rowOf(long id) {
        for (int row = 0; row < jobs.size(); row++) {
            if (jobs.get(row).getId() == id) {
                return row;
            }
        }
        return -1;
    }

    public void setStatus(long id, String status, boolean done) {
        int row = rowOf(id);
        if (row >= 0) {
            // Column 3 is Status and column 2 is Progress, in the order the header was built.
            model.setValueAt(status, row, 3);
            if (done) {
                // Only a done report marks the job for removal by Clear.
                finished.add(id);
            }
        }
    }

    public void setProgress(long id, int percent) {
        int row = rowOf(id);
        if (row >= 0) {
            model.setValueAt(percent + "%", row, 2);
            // The single bar follows whichever job reported last.
            bar.setValue(percent);
        }
    }

    public JTable getTable() {
        return table;
    }

    static JProgressBar getBar(ProgressPanel panel) {
        return panel.bar;
    }

    /** Takes the finished jobs off the queue and empties the bar. */
    static void reset(ProgressPanel panel) {
        // Walks backwards so that removing a row does not shift the rows still to visit. With [A
        // done, B running, C done] it drops C at 2, keeps B, and drops A at 0, leaving [B].
        for (int row = panel.jobs.size() - 1; row >= 0; row--) {
            // remove both tests for the id and clears it, so the set keeps no ids of rows already
            // gone.
            if (panel.finished.remove(panel.jobs.get(row).getId())) {
                panel.jobs.remove(row);
                panel.model.removeRow(row);
            }
        }
        panel.bar.setValue(0);
    }
}
