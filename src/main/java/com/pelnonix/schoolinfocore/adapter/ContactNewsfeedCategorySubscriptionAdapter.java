/*
 * List adapter that shows the newsfeed categories of one contact, taken from the inherited
 * myAlerts data. setContactId picks the contact. Each count, item and view call repeats the
 * lookup, so changes to myAlerts or contactId appear on the next redraw. Each row is a
 * NewsfeedCategoryListItem bound with the contact id and the stored change listener.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class ContactNewsfeedCategorySubscriptionAdapter extends NewsfeedCategorySubscriptionAdapter {
    protected int contactId;
    /**
     * Stored by the overridden setter and passed to every row in getView.
     */
    protected NewsfeedCategorySubscriptionChangedListener subscriptionChangedListener;

    public void setContactId(int contactId){
        this.contactId = contactId;
    }

    @Override
    public void setSubscriptionChangedListener(NewsfeedCategorySubscriptionChangedListener subscriptionChangedListener) {
        this.subscriptionChangedListener = subscriptionChangedListener;
    }

    /**
     * Scans every contact entry, and if several share contactId the last one wins. A null
     * myAlerts, no match or null categories each yield a fresh empty list, so callers never
     * receive null.
     */
    private List<NewsfeedCategorySubscription> getContactCategories(){
        if(myAlerts == null)
            return new ArrayList<NewsfeedCategorySubscription>();

        ContactNewsfeedCategorySubscription foundSubscription = null;
        for(ContactNewsfeedCategorySubscription subscription : myAlerts.getContactCategories()){
            if(subscription.getContactId() == contactId){
                foundSubscription = subscription;
            }
        }

        if(foundSubscription == null || foundSubscription.getCategories() == null)
            return new ArrayList<NewsfeedCategorySubscription>();

        return foundSubscription.getCategories();
    }

    /**
     * Repeats the lookup on each call, so the count follows the current myAlerts and contactId.
     */
    @Override
    public int getCount() {
        return getContactCategories().size();
    }

    @Override
    public NewsfeedCategorySubscription getItem(int position) {
        return getContactCategories().get(position);
    }

    /**
     * Casts a recycled convertView without checking its type, so only NewsfeedCategoryListItem
     * rows may be handed back here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsfeedCategoryListItem listItem;
        if(convertView != null){
            listItem = (NewsfeedCategoryListItem)convertView;
        }
        else{
            listItem = NewsfeedCategoryListItem_.build(context);
        }

        listItem.setContactId(contactId);
        listItem.bind(getItem(position), subscriptionChangedListener);

        return listItem;
    }

    /**
     * The position doubles as the id, so ids do not stay stable when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
