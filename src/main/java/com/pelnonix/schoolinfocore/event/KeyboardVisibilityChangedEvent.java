/*
 * Immutable event with one flag: true when the soft keyboard became visible, false when it was
 * hidden.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * The soft keyboard was shown or hidden.
 */
public class KeyboardVisibilityChangedEvent {

    private final boolean _visible;

    public boolean isVisible() {
        return _visible;
    }

    public KeyboardVisibilityChangedEvent(boolean visible) {
        _visible = visible;
    }
}
