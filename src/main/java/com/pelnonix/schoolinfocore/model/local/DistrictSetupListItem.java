/*
 * Each subclass returns the adapter's view type for its row.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * A row of the district setup list: a class header or a school.
 */
public abstract class DistrictSetupListItem {
    public abstract int getViewType();
}
