/*
 * Holds an organization's alert categories and, per contact, that contact's categories, each
 * marked subscribed or not. getSubscribedCategoryIds flattens both into one list of the ids marked
 * subscribed.
 */
package com.pelnonix.schoolinfocore.model.dto;

import java.util.ArrayList;
import java.util.List;

public class MyAlerts {
    private List<NewsfeedCategorySubscription> organizationCategories;
    private List<ContactNewsfeedCategorySubscription> contactCategories;

    public List<NewsfeedCategorySubscription> getOrganizationCategories() {
        return organizationCategories;
    }

    public void setOrganizationCategories(List<NewsfeedCategorySubscription> organizationCategories) {
        this.organizationCategories = organizationCategories;
    }

    public List<ContactNewsfeedCategorySubscription> getContactCategories() {
        return contactCategories;
    }

    public void setContactCategories(List<ContactNewsfeedCategorySubscription> contactCategories) {
        this.contactCategories = contactCategories;
    }

    /**
     * Returns a new list that is never null: organization ids first, then contact ids, keeping
     * duplicates. Example: organization categories 1 (subscribed) and 2 (not), one contact with 3
     * (subscribed), give [1, 3].
     */
    public List<Integer> getSubscribedCategoryIds() {
        List<Integer> result = new ArrayList<>();

        // Null category lists are skipped and add nothing.
        if (organizationCategories != null) {
            for (NewsfeedCategorySubscription category : organizationCategories) {
                if (category.isSubscribed()) {
                    result.add(category.getId());
                }
            }
        }

        if (contactCategories != null) {
            for (ContactNewsfeedCategorySubscription contactCategory : contactCategories) {
                // A contact whose category list is null adds nothing.
                if (contactCategory.getCategories() == null) {
                    continue;
                }

                for (NewsfeedCategorySubscription category : contactCategory.getCategories()) {
                    if (category.isSubscribed()) {
                        result.add(category.getId());
                    }
                }
            }
        }

        return result;
    }


}
