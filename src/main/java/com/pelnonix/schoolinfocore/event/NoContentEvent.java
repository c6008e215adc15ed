/*
 * Immutable event holding the text to display where an adapter has no items.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * An adapter has no items; the message is shown in their place.
 */
public class NoContentEvent {

    private final String _message;

    public String getMessage() {
        return _message;
    }

    public NoContentEvent(String message) {
        _message = message;
    }
}
