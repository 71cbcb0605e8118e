/*
 * Lays out the job queue beside the log in a split pane, with a start button below, and offers the
 * methods transfer threads call to add jobs, set status and progress, and append log lines. Every
 * update is posted with SwingUtilities.invokeLater, so updates run in the order they were posted.
 * Only getQueuedJobs waits for the event thread, because it must return a result. Button clicks
 * come back to actionPerformed, which runs the clicked Command.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.ftpapplet.Command;
import com.elrorio.ftpapplet.StartQueueButton;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.LogPanel;
import com.elrorio.ftpapplet.ProgressPanel;
import com.elrorio.ftpapplet.job.ProgressMessage;
import com.elrorio.ftpapplet.job.StatusMessage;
import com.elrorio.ftpapplet.job.TransferJob;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The transfer panel: the queue with its progress, the log, and the button that starts the queue. The transfer
 * threads report to it from their own threads; it shows their reports on the event thread.
 */
public class TransferPanel extends JPanel implements ActionListener {

    private FtpAppletController controller;
    private ProgressPanel queue;
    private LogPanel logPanel;

    public TransferPanel(FtpAppletController controller) {
        super(new BorderLayout());
        this.controller = controller;
        setBackground(controller.getPanelBackground());
        queue = new ProgressPanel(controller);
        logPanel = new LogPanel(controller);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, queue, logPanel);
        // A resize weight of 0.5 splits extra width evenly: widening the pane by 200 pixels gives
        // each side 100.
        split.setResizeWeight(0.5D);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.setBackground(controller.getPanelBackground());
        // This panel is the button's listener, so a click reaches actionPerformed below.
        buttons.add(new StartQueueButton(this, controller, controller.getText("Start queue")));
        add(split, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * The event source must implement Command; any other source throws ClassCastException at the
     * cast.
     */
    public void actionPerformed(ActionEvent e) {
        ((Command) e.getSource()).execute();
    }

    private void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * The job is added later, on the event thread, so it may not be in the queue yet when this
     * returns.
     */
    public void addJob(final TransferJob job, final String name) {
        later(() -> queue.addJob(job, name));
    }

    /** The jobs not yet started (read on the event thread). */
    public Vector<TransferJob> getQueuedJobs() {
        final Vector<TransferJob> jobs = new Vector<TransferJob>();
        try {
            // invokeAndWait throws an Error when called on the event thread, so that thread reads
            // the queue directly.
            if (SwingUtilities.isEventDispatchThread()) {
                jobs.addAll(queue.getQueuedJobs());
            } else {
                SwingUtilities.invokeAndWait(() -> jobs.addAll(queue.getQueuedJobs()));
            }
        } catch (Exception e) {
            // On interruption or a failure inside the read, the trace is printed and the jobs
            // gathered so far, possibly none, are returned.
            e.printStackTrace();
        }
        return jobs;
    }

    public void showStatus(final StatusMessage message, final String status) {
        later(() -> queue.setStatus(message.getId(), status, false));
    }

    public void log(final String line) {
        // The enabled check runs on the caller's thread when log is called, not when the line is
        // shown.
        if (controller.isTransferLogEnabled()) {
            later(() -> logPanel.append(line));
        }
    }

    public void markFinished(final StatusMessage message, boolean errors) {
        // The status text is looked up once and goes to both the queue row and the log line. For
        // example, a failed job logs the Failed text, a colon and its path.
        final String status = controller.getText(errors ? "Failed" : "Done");
        later(() -> queue.setStatus(message.getId(), status, true));
        log(status + ": " + message.getPath());
    }

    public void markCompleted(final StatusMessage message) {
        // Progress is posted before markFinished posts the final status, and invokeLater keeps
        // that order, so the row reaches 100 before it is marked finished.
        later(() -> queue.setProgress(message.getId(), 100));
        markFinished(message, false);
    }

    public void updateProgress(final ProgressMessage message) {
        // The row is chosen by the id of the message's status, not by the progress message itself.
        later(() -> queue.setProgress(message.getStatus().getId(), message.getPercent()));
    }

    public ProgressPanel getQueue() {
        return queue;
    }

    public LogPanel getLogPanel() {
        return logPanel;
    }
}
