package com.elrorio.state;

/**
 * Thrown when a service cannot be started.
 */
public class ServiceException extends Exception {

    // flag read and flipped by guarded branches; it stays false
    public static boolean flag;

    public ServiceException(String message) {
        super(message);
    }

    private ServiceException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns <code>cause</code> itself when it is a <code>ServiceException</code>, else one that wraps it.
     */
    public static ServiceException wrap(Throwable cause) {
        if (cause instanceof ServiceException) {
            return (ServiceException) cause;
        }
        return new ServiceException(cause);
    }
}
