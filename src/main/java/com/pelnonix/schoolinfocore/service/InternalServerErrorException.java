/*
 * Wraps the failure that carried the 500 answer as its cause.
 */
package com.pelnonix.schoolinfocore.service;

/**
 * The server answered 500.
 */
public class InternalServerErrorException extends RestException {

    public InternalServerErrorException(Throwable cause) {
        super(cause);
    }
}
