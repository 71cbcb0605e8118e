/*
 * Runs a start, stop and dispose lifecycle guarded by the instance monitor, with subclasses
 * plugging in onStart, onStop and onDispose. start moves STOPPED to RUNNING only when onStart
 * returns normally, stop brings RUNNING back to STOPPED, and dispose stops a running service
 * before marking it DISPOSED for good. The shared ServiceException.flag alters the stop and
 * dispose paths, and toString and start can toggle the shared flags.
 */
package com.elrorio.state;

import com.elrorio.util.Assert;

/**
 * Base lifecycle for a service that is started with a value, can be stopped and is finally disposed.
 */
public abstract class Service<T> implements Startable<T> {

    /**
     * Only start sets RUNNING; stop and dispose are the only other writers.
     */
    protected State state = State.STOPPED;
    protected T value;
    /**
     * Index 0 is thrown by checkNotDisposed, 1 by checkNotRunning, 2 prefixes toString.
     */
    private static final String[] strings;

    // decodes the error messages and the toString prefix
    static {
        String[] strs = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 89;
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
                    key = 102;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strs[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strs[2] = new String(chars).intern();
        strings = strs;
    }

    protected Service() {
    }

    public synchronized boolean isRunning() {
        return state == State.RUNNING;
    }

    public synchronized void start(T value) throws ServiceException {
        boolean verbose = ServiceException.flag;
        // Both checks run before value is stored, so a rejected start leaves the previous value
        // untouched.
        checkNotRunning();
        checkNotDisposed();
        this.value = value;
        try {
            // If onStart throws, state stays as it was, yet value keeps the new argument; any
            // Throwable, Errors included, is wrapped.
            onStart();
            state = State.RUNNING;
        } catch (Throwable e) {
            throw ServiceException.wrap(e);
        }
        // Toggles Assert.flag only when ServiceException.flag was set on entry and the start
        // succeeded.
        if (verbose) {
            boolean flag = Assert.flag;
            Assert.flag = !flag;
        }
    }

    public synchronized void stop() {
        Service _this = this;
        // With the flag clear, a service that is not running returns here and onStop is not
        // called.
        if (!ServiceException.flag) {
            if (!isRunning()) {
                return;
            }
            // State changes before onStop, so an exception from onStop still leaves the service
            // STOPPED.
            state = State.STOPPED;
            _this = this;
        }
        _this.onStop();
    }

    /**
     * Stops the service if it is running and marks it disposed; it cannot be started again afterwards.
     */
    public synchronized void dispose() {
        boolean flag = ServiceException.flag;
        State current = this.state;
        State expected = State.DISPOSED;
        Service _this;
        // With the flag clear: an already disposed service returns at once; otherwise the check
        // below compares against RUNNING, so a running service is stopped first. With the flag
        // set, the check compares against DISPOSED instead.
        if (!flag) {
            if (current == expected) {
                return;
            }
            _this = this;
            if (flag) {
                _this.onDispose();
                return;
            }
            current = _this.state;
            expected = State.RUNNING;
        }
        if (current == expected) {
            // Reentrant call: this thread already holds the monitor that stop synchronizes on.
            stop();
        }
        // Set before onDispose, so later start calls fail in checkNotDisposed even if onDispose
        // throws.
        state = State.DISPOSED;
        _this = this;
        _this.onDispose();
    }

    @Override
    public String toString() {
        boolean flag = ServiceException.flag;
        String str = strings[2] + state + '}';
        if (Assert.flag) {
            // Printing while Assert.flag is set inverts ServiceException.flag, which changes later
            // stop and dispose behavior.
            ServiceException.flag = !flag;
        }
        return str;
    }

    /**
     * Throwing here aborts start and leaves the state unchanged.
     */
    protected void onStart() throws Exception {
    }

    protected void onStop() {
    }

    protected void onDispose() {
    }

    protected void checkNotRunning() throws ServiceException {
        // isRunning takes the same monitor again; this is reentrant when called from start.
        if (isRunning()) {
            throw new ServiceException(strings[1]);
        }
    }

    protected void checkNotDisposed() throws ServiceException {
        if (state == State.DISPOSED) {
            throw new ServiceException(strings[0]);
        }
    }
}
