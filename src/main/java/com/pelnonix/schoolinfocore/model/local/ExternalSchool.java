/*
 * A school from parsed data with a name, a city and a state. It is filtered on all three and
 * ordered for sorted sets.
 */
package com.pelnonix.schoolinfocore.model.local;

import android.support.annotation.NonNull;

import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * A school that has no app yet, from the bundled list the user can suggest one from. Schools sort
 * by name, then city and state.
 */
public class ExternalSchool implements Comparable<ExternalSchool> {
    private String name;
    private String city;
    private String state;

    public String getName() { return name; }

    public String getCity() { return city; }

    public String getState() { return state; }

    /**
     * An empty filter matches every school.
     */
    public boolean matchesFilter(String filter) {
        return StringUtils.isNullOrEmpty(filter) || FilterHelper.filter(filter, name, city, state);
    }

    @Override
    public int compareTo(@NonNull ExternalSchool other) {
        int result = compare(name, other.name);
        if (result == 0) {
            result = compare(city, other.city);
        }
        return result != 0 ? result : compare(state, other.state);
    }

    /**
     * Compares null as an empty string and trims before comparing without case, so " Lincoln " and
     * "lincoln" compare equal. In a TreeSet, two such schools that also share city and state count
     * as one.
     */
    private static int compare(String a, String b) {
        return (a == null ? "" : a.trim()).compareToIgnoreCase(b == null ? "" : b.trim());
    }
}
