/*
 * The one checked exception for HTTP requests that cannot be built, sent or answered.
 */
package com.elrorio.inet.facts;

/**
 * Thrown when an HTTP request cannot be built, sent or answered.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as its cause.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
