/*
 * An unchecked failure type for REST calls, carrying either a message or a wrapped cause.
 */
package com.pelnonix.schoolinfocore.service;

/**
 * A failed REST call, returned by RestErrorHandler and declared by the RestInterface methods.
 * It is an Error, not an Exception, so callers catch it beside (or instead of) Exception.
 */
public class RestException extends Error {

    public RestException(String message) {
        super(message);
    }

    /**
     * Takes the cause's message as its own and keeps the cause for its stack trace.
     */
    public RestException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
