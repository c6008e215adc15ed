/*
 * A list row that is either one school, built from a PortalAppModel, or a group made with the
 * empty constructor and turned into a group by setClassName. isGroup depends only on className
 * being non-null, and getId, getName and the cell all switch on it, so the class name has to be
 * set before the row is shown. A group collects its schools in organizations, which starts as an
 * empty list.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A school of the district in the user's list, or a group of them (a class such as "High Schools")
 * when made with the empty constructor and a class name.
 */
public class DistrictOrganizationModel implements ISiaCellModel {
    private int id;
    private String name;
    private String logoId;
    private String country;
    private int badgeCount;
    private String className;
    private int classId;
    private String classLogo;
    private List<DistrictOrganizationModel> organizations;

    public String getLogoId() { return logoId; }

    public String getCountry() { return country; }

    /**
     * Shown on a school's logo; a group row ignores it.
     */
    public void setBadgeCount(int badgeCount) { this.badgeCount = badgeCount; }

    public void setClassName(String className) { this.className = className; }

    public void setClassId(int classId) { this.classId = classId; }

    public void setClassLogo(String classLogo) { this.classLogo = classLogo; }

    public List<DistrictOrganizationModel> getOrganizations() { return organizations; }

    public DistrictOrganizationModel() {
        organizations = new ArrayList<>();
    }

    public DistrictOrganizationModel(PortalAppModel app) {
        this();
        id = app.getId();
        name = app.getName();
        logoId = app.getLogoId();
        country = app.getCountry();
    }

    /**
     * Only a null class name makes this a school row.
     */
    public boolean isGroup() {
        return className != null;
    }

    /**
     * A group answers with its class id and class name.
     */
    public int getId() {
        return isGroup() ? classId : id;
    }

    public String getName() {
        return isGroup() ? className : name;
    }

    /**
     * A group shows its class logo and a navigation arrow. A school shows its own logo with the
     * badge count and no arrow; for example, after setBadgeCount(3) the school's logo carries 3.
     */
    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(getName());
        if (isGroup()) {
            siaCell.setLeftImage(classLogo);
            siaCell.showNavigationArrow();
        } else {
            siaCell.setLeftImage(logoId, badgeCount);
        }
    }

    /**
     * Uses getName, so a group matches on its class name and not on the names of its schools.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, getName());
    }
}
