/*
 * Carries the fixed message "Network unreachable" and no cause.
 */
package com.pelnonix.schoolinfocore.service;

/**
 * The server's host could not be resolved: the device is offline.
 */
public class NetworkUnreachableException extends RestException {

    public NetworkUnreachableException() {
        super("Network unreachable");
    }
}
