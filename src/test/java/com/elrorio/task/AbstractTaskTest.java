/*
 * Runs an AbstractTask subclass on its own thread and holds it inside execute with two latches, so
 * the test can pause, resume, cancel and wait while it is mid-run. A listener appends each
 * callback to a shared event list, and each test compares that list with the expected order.
 */
package com.elrorio.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class AbstractTaskTest {

    /**
     * A copy-on-write list is used because the listener appends from the task thread while the
     * test thread reads the list.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();

    class Job extends AbstractTask {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch proceed = new CountDownLatch(1);
        volatile boolean fail;

        Job() {
            super("job");
            setListener(new TaskListener() {
                public void taskStarted(Task task) {
                    events.add("started");
                }

                public void taskFailed(Task task, Throwable cause) {
                    events.add("failed " + cause.getMessage());
                }

                public void taskFinished(Task task) {
                    events.add("finished");
                }
            });
        }

        protected void execute() throws Exception {
            started.countDown();
            // Waits at most 5 seconds, so a test that never releases proceed still lets the task
            // end.
            proceed.await(5, TimeUnit.SECONDS);
            if (fail) {
                throw new IllegalStateException("boom");
            }
        }
    }

    @Test
    void runPauseResumeAndWait() throws Exception {
        Job job = new Job();
        Thread thread = new Thread(job);
        thread.start();
        assertTrue(job.started.await(5, TimeUnit.SECONDS));
        assertFalse(job.isDone());
        assertFalse(job.isPaused(), "running is not paused");

        job.pause();
        assertTrue(job.isPaused());
        // Pausing while execute runs neither ends nor fails the task; after resume it keeps
        // running until proceed is released.
        assertTrue(job.awaitPause(10));
        job.resume();
        assertTrue(job.awaitResume(10));
        assertFalse(job.isDone(), "resume does not end the task");

        job.proceed.countDown();
        job.waitUntilDone();
        assertTrue(job.isDone());
        thread.join(5000);
        assertEquals(List.of("started", "finished"), events);
    }

    @Test
    void cancelStopsTheWaitAndFailureIsReported() throws Exception {
        Job job = new Job();
        job.fail = true;
        Thread thread = new Thread(job);
        thread.start();
        assertTrue(job.started.await(5, TimeUnit.SECONDS));
        job.cancel();
        assertTrue(job.isCancelled());
        // Cancel makes waitUntilDone throw; clearCancel then lets the next wait block until the
        // task really ends.
        assertThrows(TaskCancelledException.class, job::waitUntilDone);
        job.clearCancel();
        job.proceed.countDown();
        job.waitUntilDone();
        thread.join(5000);
        // The failure thrown by execute is reported, and "finished" still follows it.
        assertEquals(List.of("started", "failed boom", "finished"), events);
    }
}
