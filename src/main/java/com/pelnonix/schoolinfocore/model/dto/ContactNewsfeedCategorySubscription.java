/*
 * Binds as a header cell that shows the contact's name and image with a navigation arrow. It also
 * holds that contact's list of category subscriptions.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * The news categories of one contact, shown under a header cell with the contact's name and image.
 */
public class ContactNewsfeedCategorySubscription implements ISiaCellModel {
    private int contactId;
    private String displayName;
    private String image;
    private List<NewsfeedCategorySubscription> categories;

    public int getContactId() { return contactId; }

    public String getDisplayName() { return displayName; }

    public List<NewsfeedCategorySubscription> getCategories() { return categories; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(displayName);
        siaCell.setLeftImage(image);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Every contact passes any filter, even a null or empty one, so filtering never hides
        // these rows.
        return true;
    }
}
