package com.elrorio.task;

/**
 * Is told when a {@link Task} starts, fails and finishes.
 */
public interface TaskListener {

    void taskStarted(Task task);

    void taskFailed(Task task, Throwable cause);

    void taskFinished(Task task);
}
