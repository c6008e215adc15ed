/*
 * Wraps the failure that carried the 304 answer as its cause.
 */
package com.pelnonix.schoolinfocore.service;

/**
 * The server answered 304: the content's revision hash is unchanged.
 */
public class NotModifiedException extends RestException {

    public NotModifiedException(Throwable cause) {
        super(cause);
    }
}
