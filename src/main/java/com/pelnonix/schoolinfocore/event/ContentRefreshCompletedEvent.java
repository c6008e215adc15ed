/*
 * Immutable event that names, by its Class object, which content type finished refreshing, so one
 * event type serves all content.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * An adapter finished refreshing the content of this node class.
 */
public class ContentRefreshCompletedEvent {

    private final Class<?> _contentClass;

    public Class<?> getContentClass() {
        return _contentClass;
    }

    public ContentRefreshCompletedEvent(Class<?> contentClass) {
        _contentClass = contentClass;
    }
}
