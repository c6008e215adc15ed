/*
 * Immutable event holding the error text to display after a failed login.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * A login failed; the message is shown to the user.
 */
public class LoginErrorEvent {

    private final String _message;

    public String getMessage() {
        return _message;
    }

    public LoginErrorEvent(String message) {
        _message = message;
    }
}
