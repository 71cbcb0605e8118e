/*
 * Runs a unit of work, defined by execute, with the pause, done and cancel status held in three
 * Signal objects. run sets runSignal, calls onStart, notifies listeners and calls execute, then
 * always calls onDone, clears runSignal and reports completion; waitUntilDone polls runSignal to
 * block until that happens. Pause and cancel only record a request: run never checks them, so
 * execute must poll isPaused and isCancelled itself. The public static debugDepth, when nonzero,
 * changes waiting, listener and logging behavior for every task.
 */
package com.elrorio.task;

import com.elrorio.util.Assert;
import com.elrorio.util.Signal;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    protected final String name;
    protected final Signal pauseSignal;
    protected final Signal runSignal;
    protected final Signal cancelSignal;
    protected final Logger logger;
    /**
     * Each fire method copies it into a local once, so a concurrent setListener cannot null it
     * between the check and the call.
     */
    protected volatile TaskListener listener;
    /**
     * When nonzero: the constructor flips Assert.flag, waitUntilDone stops polling at once, fire
     * methods skip their null check and logError skips its level check.
     */
    public static int debugDepth;
    private static final String[] strings;

    // decodes the log message and the logger name
    static {
        // Index 0 is the message logged by logError, index 1 the logger name.
        String[] strs = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strs[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strs[1] = new String(chars).intern();
        strings = strs;
    }

    protected AbstractTask(String name) {
        int i = debugDepth;
        this.name = name;
        // All three signals start cleared; runSignal is cleared again at the end of run, so isDone
        // alone cannot tell a task that never ran from a finished one.
        pauseSignal = new Signal(false);
        runSignal = new Signal(false);
        cancelSignal = new Signal(false);
        // Every task uses the same named logger.
        logger = Logger.getLogger(strings[1]);
        if (i != 0) Assert.flag = !Assert.flag;
    }

    protected AbstractTask() {
        this("".intern());
    }

    public String getName() {
        return name;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isPaused() {
        return pauseSignal.isSet();
    }

    /**
     * Both awaits act on pauseSignal only; nothing in run waits on it.
     */
    public boolean awaitPause(long timeout) {
        return pauseSignal.awaitSet(timeout);
    }

    public void pause() {
        pauseSignal.hold();
    }

    public boolean isDone() {
        return runSignal.isCleared();
    }

    public boolean awaitResume(long timeout) {
        return pauseSignal.awaitCleared(timeout);
    }

    public void resume() {
        pauseSignal.release();
    }

    public void waitUntilDone() throws TaskCancelledException {
        int i = debugDepth;
        // Holding runSignal's monitor is required for runSignal.wait below.
        synchronized (runSignal) {
            boolean isCancelled;
            while (true) {
                if (!isDone()) {
                    isCancelled = isCancelled();
                    if (i != 0) break;
                    if (!isCancelled) {
                        try {
                            // Waits at most 100 ms per pass, so the loop notices the end of run
                            // within about 100 ms even if nobody notifies.
                            runSignal.wait(100L);
                            continue;
                        } catch (Exception e) {
                            // Exceptions from wait, such as an interrupt, are swallowed and the
                            // loop keeps polling while debugDepth is zero.
                            if (i == 0) continue;
                        }
                    }
                }
                // Re-read at exit, so a cancelled task throws TaskCancelledException even when it
                // has already finished.
                isCancelled = isCancelled();
                break;
            }
            if (isCancelled)
                throw new TaskCancelledException();
        }
        // After a normal return with Assert.flag set, debugDepth is raised by one, which ends
        // polling in later calls.
        if (Assert.flag) {
            i++;
            debugDepth = i;
        }
    }

    public void cancel() {
        // Only records the request; execute has to check isCancelled to stop early.
        cancelSignal.set(true);
    }

    public boolean isCancelled() {
        return cancelSignal.isSet();
    }

    public void clearCancel() {
        cancelSignal.set(false);
    }

    /**
     * synchronized, so a second thread calling run on the same task waits until the first run
     * ends.
     */
    public synchronized void run() {
        // Set before onStart so isDone is already false while start-up hooks run.
        runSignal.set(true);
        try {
            onStart();
            fireStarted();
            execute();
        } catch (Throwable e) {
            logError(e);
            onError(e);
            fireFailed(e);
        } finally {
            // onDone runs before runSignal is cleared, and fireFinished after it, so a listener's
            // taskFinished sees isDone true.
            onDone();
            runSignal.set(false);
            fireFinished();
        }
    }

    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    protected void onError(Throwable cause) {
    }

    protected void onDone() {
    }

    protected void fireStarted() {
        TaskListener l = listener;
        if (debugDepth == 0) {
            if (l == null) return;
        }
        // Runs on the thread inside run, still holding this task's monitor.
        l.taskStarted(this);
    }

    protected void fireFailed(Throwable cause) {
        TaskListener l = listener;
        if (debugDepth == 0) {
            if (l == null) return;
        }
        l.taskFailed(this, cause);
    }

    protected void fireFinished() {
        TaskListener l = listener;
        if (debugDepth == 0) {
            if (l == null) return;
        }
        l.taskFinished(this);
    }

    protected void logError(Throwable e) {
        Logger logger = this.logger;
        Level level = Level.FINE;
        if (debugDepth == 0) {
            if (!logger.isLoggable(level)) return;
        }
        // Logged at FINE, with the throwable attached for its stack trace.
        logger.log(level, strings[0], e);
    }
}
