package com.elrorio.task;

/**
 * A job that runs once, can be paused, resumed and cancelled, and tells a listener how it went.
 */
public interface Task extends Runnable {

    String getName();

    TaskListener getListener();

    void setListener(TaskListener listener);

    boolean isPaused();

    boolean awaitPause(long timeout);

    void pause();

    boolean isDone();

    boolean awaitResume(long timeout);

    void resume();

    void waitUntilDone() throws TaskCancelledException;

    void cancel();

    boolean isCancelled();

    void clearCancel();
}
