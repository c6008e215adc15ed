/*
 * Immutable event whose only value is a content class, letting one event type cover every kind of
 * content.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * The server reported the content of this node class unchanged.
 */
public class ContentUpToDateEvent {

    private final Class<?> _contentClass;

    public Class<?> getContentClass() {
        return _contentClass;
    }

    public ContentUpToDateEvent(Class<?> contentClass) {
        _contentClass = contentClass;
    }
}
