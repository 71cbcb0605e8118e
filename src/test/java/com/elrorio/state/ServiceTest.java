/*
 * Drives a Service subclass that records its start, stop and dispose hooks. It checks the order of
 * the hook calls, that starting twice or after dispose is refused, and that a failing start is
 * wrapped and leaves the service stopped.
 */
package com.elrorio.state;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ServiceTest {

    static class Recorder extends Service<String> {
        final List<String> calls = new ArrayList<String>();

        protected void onStart() throws Exception {
            // value holds the argument given to start, as the recorded "start one" shows; null
            // makes this hook fail.
            if (value == null) {
                throw new IllegalArgumentException("no value");
            }
            calls.add("start " + value);
        }

        protected void onStop() {
            calls.add("stop");
        }

        protected void onDispose() {
            calls.add("restart");
        }
    }

    @Test
    void startStopAndDispose() throws Exception {
        Recorder service = new Recorder();
        service.start("one");
        assertTrue(service.isRunning());
        assertThrows(ServiceException.class, () -> service.start("two"));
        service.stop();
        // A second stop on a stopped service runs no hook, so only one "stop" is recorded.
        service.stop();
        assertFalse(service.isRunning());
        service.start("three");
        // Disposing a running service stops it first, hence "stop" comes before "restart".
        service.dispose();
        assertFalse(service.isRunning());
        assertEquals(List.of("start one", "stop", "start three", "stop", "restart"), service.calls);
        // dispose leaves the service disposed: it cannot start again
        assertThrows(ServiceException.class, () -> service.start("four"));
    }

    @Test
    void failedStartIsWrappedAndLeavesItStopped() {
        Recorder service = new Recorder();
        ServiceException e = assertThrows(ServiceException.class, () -> service.start(null));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
        assertFalse(service.isRunning());
    }
}
