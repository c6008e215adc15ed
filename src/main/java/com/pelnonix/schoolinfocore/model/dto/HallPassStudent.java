/*
 * A pickable student. It is filtered through FilterHelper and shown through toString, both using
 * fullName.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.IFilterableModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;

/**
 * A student a teacher can issue a hall pass to. toString gives the name the picker shows.
 */
public class HallPassStudent implements IFilterableModel {
    /**
     * An Integer that may be null. HallPassCreateQuery.setStudentId takes the same type.
     */
    private Integer studentId;
    private String fullName;

    public Integer getStudentId() { return studentId; }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, fullName);
    }

    @Override
    public String toString() {
        return fullName;
    }
}
