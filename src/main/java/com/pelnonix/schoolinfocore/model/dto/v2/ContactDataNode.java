/*
 * A contact tree node that adds a job title, an organization, phone, web, social and address
 * details to a named node. bindToSIACellImpl draws the cell with a name fallback and an optional
 * title line, matchesFilter searches the name, title and organization, and toString returns the
 * plain name. All detail fields are read-only and come from parsed data.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A contact, or a group of contacts when it has children. toString gives the name the teacher
 * picker shows.
 */
public class ContactDataNode extends NamedDataNode<ContactDataNode> {
    private String title;
    private String organizationName;
    private String bioHtml;
    private String phoneNumber;
    private String phoneExtension;
    private String emailAddress;
    private String webpage;
    private String facebook;
    private String twitter;
    private String address;
    private String city;
    private String state;
    private String zip;
    /**
     * Plain doubles, so a contact without coordinates reads 0 rather than null, unlike
     * LocationDataNode.
     */
    private double latitude;
    private double longitude;

    public String getTitle() { return title; }

    public String getOrganizationName() { return organizationName; }

    public String getBioHtml() { return bioHtml; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getPhoneExtension() { return phoneExtension; }

    public String getEmailAddress() { return emailAddress; }

    public String getWebpage() { return webpage; }

    public String getFacebook() { return facebook; }

    public String getTwitter() { return twitter; }

    public String getAddress() { return address; }

    public String getCity() { return city; }

    public String getState() { return state; }

    public String getZip() { return zip; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /**
     * The cell layout depends on the title: with no title the display name is centered alone,
     * otherwise the display name becomes the header line and the title the body. For example, a
     * null name with organization "Main Office" and title "Clerk" shows "Main Office" over
     * "Clerk".
     */
    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        // A contact without a name shows its organization instead, as the details screen does.
        String displayName = StringUtils.isNullOrWhiteSpace(getName()) ? organizationName : getName();
        if (StringUtils.isNullOrEmpty(title)) {
            siaCell.setCenterText(displayName, 1);
        } else {
            siaCell.setBodyHeaderText(displayName, 1);
            siaCell.setBodyText(title);
        }

        siaCell.setLeftImage(getImage());
        siaCell.showNavigationArrow();
    }

    /**
     * A contact matches when the filter fits its own name, its title or its organization name.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, getName(), title, organizationName);
    }

    /**
     * Returns the name alone, without the organization fallback the cell uses, so a contact with
     * no name gives its null or blank name here.
     */
    @Override
    public String toString() {
        return getName();
    }
}
