package com.elrorio.task;

/**
 * Thrown to a thread waiting for a task that was cancelled.
 */
public class TaskCancelledException extends Exception {

    public TaskCancelledException() {
        super("task cancelled");
    }
}
