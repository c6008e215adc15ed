/*
 * One row of a picker that drills down from country to state to organization. bindToSIACell shows
 * an organization row with its image and shows every other kind of row with a navigation arrow.
 * All rows are filtered on name through FilterHelper.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A country, state or organization in the portal's organization picker; type tells which ids are
 * set.
 */
public class PortalOrganizationSelectorListItem implements ISiaCellModel {
    private PortalOrganizationSelectorListItemType type;
    /**
     * countryId and stateId are Integers, so they can be null on rows whose type leaves them
     * unset. organizationId is an int and reads 0 in that case.
     */
    private Integer countryId;
    private Integer stateId;
    private int organizationId;
    private String name;
    private String imageUrl;
    private String googlePlayUrl;
    private boolean openInPortalApp;

    public PortalOrganizationSelectorListItemType getType() { return type; }

    public Integer getCountryId() { return countryId; }

    public Integer getStateId() { return stateId; }

    public int getOrganizationId() { return organizationId; }

    public String getName() { return name; }

    public String getImageUrl() { return imageUrl; }

    public String getGooglePlayUrl() { return googlePlayUrl; }

    public boolean isOpenInPortalApp() { return openInPortalApp; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name);
        // A null type also falls to the arrow branch, because the comparison uses ==.
        if (type == PortalOrganizationSelectorListItemType.Organization) {
            siaCell.setLeftImage(imageUrl);
        } else {
            siaCell.showNavigationArrow();
        }
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }
}
