/*
 * Holds one immutable reference to an item list. Each subclass fixes the element type, so
 * subscribers can select a single content type by event class.
 */
package com.pelnonix.schoolinfocore.event.content;

import java.util.List;

/**
 * Base of the content changed events: carries the freshly parsed items of one content type.
 * ContentManager builds each subclass by reflection through its single List constructor.
 */
public abstract class ContentChangedEvent<T> {

    private final List<T> _items;

    public List<T> getItems() {
        return _items;
    }

    protected ContentChangedEvent(List<T> items) {
        _items = items;
    }
}
