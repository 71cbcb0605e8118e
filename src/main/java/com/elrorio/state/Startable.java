package com.elrorio.state;

/**
 * Something that is started with a value and stopped again.
 */
public interface Startable<T> {

    void start(T value) throws ServiceException;

    void stop();

    boolean isRunning();

    void dispose();
}
