/*
 * Groups portal apps into three distance bands (within one, ten and thirty miles), each kept in a
 * TreeSet, so order and duplicate removal follow PortalAppModel's natural ordering. Callers fill
 * the bands through the getters or setters. The result is read back as a total count, as the
 * nearest non-empty band, or as a check for any app whose id is not in a given list.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.List;
import java.util.TreeSet;

public class PortalAppsByDistanceResult {

    /**
     * The bands start empty rather than null, so getAllCount, getClosestSchools and hasAnySchool
     * work before any setter runs; passing null to a setter would make them throw
     * NullPointerException.
     */
    private TreeSet<PortalAppModel> appsWithinOneMile = new TreeSet<>();
    private TreeSet<PortalAppModel> appsWithinTenMiles = new TreeSet<>();
    private TreeSet<PortalAppModel> appsWithinThirtyMiles = new TreeSet<>();

    public TreeSet<PortalAppModel> getAppsWithinOneMile() {
        return appsWithinOneMile;
    }

    public void setAppsWithinOneMile(TreeSet<PortalAppModel> appsWithinOneMile) {
        this.appsWithinOneMile = appsWithinOneMile;
    }

    public TreeSet<PortalAppModel> getAppsWithinTenMiles() {
        return appsWithinTenMiles;
    }

    public void setAppsWithinTenMiles(TreeSet<PortalAppModel> appsWithinTenMiles) {
        this.appsWithinTenMiles = appsWithinTenMiles;
    }

    public TreeSet<PortalAppModel> getAppsWithinThirtyMiles() {
        return appsWithinThirtyMiles;
    }

    public void setAppsWithinThirtyMiles(TreeSet<PortalAppModel> appsWithinThirtyMiles) {
        this.appsWithinThirtyMiles = appsWithinThirtyMiles;
    }

    /**
     * Adds the three band sizes, so an app placed in two bands is counted twice.
     */
    public int getAllCount() {
        return appsWithinOneMile.size() + appsWithinTenMiles.size() + appsWithinThirtyMiles.size();
    }

    /**
     * Checks the bands from nearest to farthest and returns the first non-empty one; sizes 0, 3
     * and 5 give the ten-mile set. With all three empty, the empty thirty-mile set comes back,
     * never null, and it is the field itself.
     */
    public TreeSet<PortalAppModel> getClosestSchools() {
        return appsWithinOneMile.size() > 0 ?
                appsWithinOneMile :
                appsWithinTenMiles.size() > 0 ? appsWithinTenMiles :
                        appsWithinThirtyMiles;
    }

    /**
     * Returns true at the first app in any band whose id is missing from list. With list [4, 7]
     * and apps 4, 7 and 9, it is true on 9. Empty bands, or every id already listed, give false.
     */
    public boolean hasAnySchool(List<Integer> list) {
        for (PortalAppModel model : appsWithinOneMile) {
            if (!list.contains(model.getId()))
                return true;
        }
        for (PortalAppModel model : appsWithinTenMiles) {
            if (!list.contains(model.getId()))
                return true;
        }
        for (PortalAppModel model : appsWithinThirtyMiles) {
            if (!list.contains(model.getId()))
                return true;
        }
        return false;
    }
}
