/*
 * The schools are kept in a TreeSet, so they come out sorted, and schools whose name, city and
 * state compare equal are kept once.
 */
package com.pelnonix.schoolinfocore.model.local;

import java.util.Set;
import java.util.TreeSet;

/**
 * The bundled list of schools without an app, read from external_schools.json.
 */
public class ExternalSchoolCollection {
    private TreeSet<ExternalSchool> schools;

    public Set<ExternalSchool> getSchools() { return schools; }
}
