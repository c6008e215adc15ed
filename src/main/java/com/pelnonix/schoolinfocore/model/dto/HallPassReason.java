/*
 * A pickable reason. FilterHelper checks its text against the filter.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.IFilterableModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;

/**
 * A reason to pick for a hall pass. toString gives the text the picker shows.
 */
public class HallPassReason implements IFilterableModel {
    /**
     * An Integer, so a reason can arrive without an id. HallPassCreateQuery.setReasonId takes the
     * same type.
     */
    private Integer reasonId;
    private String reason;

    public Integer getReasonId() { return reasonId; }

    public String getReason() { return reason; }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, reason);
    }

    @Override
    public String toString() {
        // A null reason makes toString return null as well.
        return reason;
    }
}
