/*
 * Adds a view type to ISiaCellModel so that one adapter can tell headers from events.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;

/**
 * A row of the grouped event list: a day header or an event.
 */
public abstract class EventListItem implements ISiaCellModel {
    public abstract int getViewType();
}
