/*
 * A pickable teacher. It is filtered and shown by fullName, and it also carries the contact id and
 * the PIN flag.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.IFilterableModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;

/**
 * A teacher who can issue hall passes. toString gives the name the picker shows.
 */
public class HallPassTeacher implements IFilterableModel {
    private int contactId;
    private String fullName;
    /**
     * Readable only, through isHasPin, whose name follows the field name as it stands.
     */
    private boolean hasPin;

    public int getContactId() { return contactId; }

    public String getFullName() { return fullName; }

    public boolean isHasPin() { return hasPin; }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, fullName);
    }

    @Override
    public String toString() {
        return fullName;
    }
}
