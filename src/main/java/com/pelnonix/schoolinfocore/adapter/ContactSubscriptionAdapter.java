/*
 * List adapter over a MyAlerts set of per-contact category subscriptions, with text filtering.
 * setMyAlerts fills both the full items list and the visible filteredItems list from the contact
 * categories. Count, item and view calls read only filteredItems. subscriptionChanged and
 * setAllEnabled change the category objects reached through items. The filter matches a
 * lowercased, trimmed query against category names and contact display names, then swaps in the
 * matching list as filteredItems.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Adapter that provides the subscription-specific functionality for accessing
 * and filtering a list of a Contact's subscriptions
 *
 */
@EBean
public class ContactSubscriptionAdapter extends BaseAdapter implements Filterable {

    @Bean
    protected OrganizationManager organizationManager;

    @RootContext
    protected Context context;

    private List<ContactNewsfeedCategorySubscription> items = new ArrayList<>();
    /**
     * Last data set passed to setMyAlerts; it is null until that first call.
     */
    private MyAlerts myAlerts;

    public MyAlerts getMyAlerts() {
        return myAlerts;
    }

    /**
     * Rebuilds both lists from the new data, which drops any earlier filter result until the
     * filter runs again; notifyDataSetChanged then redraws the list.
     */
    public void setMyAlerts(MyAlerts myAlerts) {
        this.myAlerts = myAlerts;
        items.clear();
        filteredItems.clear();
        items.addAll(myAlerts.getContactCategories());
        filteredItems.addAll(myAlerts.getContactCategories());
        notifyDataSetChanged();
    }

    /**
     * Stops at the first category with this id across all contacts, so a category id that appears
     * under several contacts is updated only where it is first found. It does not call
     * notifyDataSetChanged, so rows show the change on their next redraw.
     */
    public void subscriptionChanged(int categoryId, boolean isSubscribed){
        if(items == null)
            return;

        for(ContactNewsfeedCategorySubscription contact : items){
            for(NewsfeedCategorySubscription category : contact.getCategories()){
                if(category.getId() == categoryId){
                    category.setSubscribed(isSubscribed);
                    return;
                }
            }
        }

    }

    /**
     * Rows currently shown. It starts with the same entries as items and is replaced whole by the
     * filter.
     */
    private List<ContactNewsfeedCategorySubscription> filteredItems = new ArrayList<>();
    /**
     * A single filter instance is returned by every getFilter call.
     */
    private ContactSubscriptionFilter filter = new ContactSubscriptionFilter();

    /**
     * Runs on the UI thread because it ends with notifyDataSetChanged. It sets every category of
     * every contact, including contacts the filter currently hides.
     */
    @UiThread
    public void setAllEnabled(boolean isEnabled){
        if(items == null)
            return;

        for(ContactNewsfeedCategorySubscription contact : items){
            for(NewsfeedCategorySubscription category : contact.getCategories()){
                category.setSubscribed(isEnabled);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public ContactNewsfeedCategorySubscription getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled ContactSubscriptionListItemView when one is given, and otherwise builds a
     * new row from the injected context.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSubscriptionListItemView listItem;
        if(convertView != null)
            listItem = (ContactSubscriptionListItemView)convertView;
        else
            listItem = ContactSubscriptionListItemView_.build(context);

        listItem.bind(getItem(position));
        return listItem;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults replaces filteredItems.
     */
    private class ContactSubscriptionFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased and trimmed, e.g. "  Math " becomes "math", which matches a
            // category named "Maths Club" or a contact whose display name contains "math".
            String filterString = constraint.toString().toLowerCase().trim();
            FilterResults results = new FilterResults();

            if (StringUtils.isNullOrEmpty(filterString)) {
                results.values = items;
                results.count = items.size();
            }

            List<ContactNewsfeedCategorySubscription> filtered = new ArrayList<>();

            // A contact is kept if any of its category names, or its display name, contains the
            // query; null names never match.
            for (ContactNewsfeedCategorySubscription subscription : items) {
                boolean foundMatch = false;
                for (NewsfeedCategorySubscription category : subscription.getCategories()) {
                    if (category.getName() != null && category.getName().toLowerCase().contains(filterString)) {
                        foundMatch = true;
                        break;
                    }
                }

                if (foundMatch || (subscription.getDisplayName() != null && subscription.getDisplayName().toLowerCase().contains(filterString))) {
                    filtered.add(subscription);
                }
            }

            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null values field leaves the current rows untouched.
            if (results.values != null) {
                filteredItems = (ArrayList<ContactNewsfeedCategorySubscription>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
