/*
 * List adapter for the newsfeed category subscription screen. It shows the organization categories
 * from a MyAlerts object and puts a fixed, subscribed, disabled "general news" row at the top.
 * Each row is a NewsfeedCategoryListItem bound to its category and the shared change listener,
 * which receives category id and subscribed-state changes.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class NewsfeedCategorySubscriptionAdapter extends BaseAdapter {

    /**
     * Id of the synthetic general-news row. It is negative, so it stands apart from the category
     * ids the list otherwise shows.
     */
    private final static int GeneralNewsId = -1;

    @RootContext
    protected Context context;

    protected MyAlerts myAlerts;
    public MyAlerts getMyAlerts() { return myAlerts; }
    /**
     * A null argument is ignored and the previous data stays. The general-news row is inserted
     * into the caller's own category list, so passing the same MyAlerts twice adds two such rows.
     * A null category list gets no extra row and yields a count of 0.
     */
    public void setMyAlerts(MyAlerts myAlerts) {
        if(myAlerts == null) return;

        if(myAlerts.getOrganizationCategories() != null) {
            NewsfeedCategorySubscription generalNewsItem = new NewsfeedCategorySubscription();
            generalNewsItem.setId(GeneralNewsId);
            generalNewsItem.setDisabled(true);
            generalNewsItem.setSubscribed(true);
            generalNewsItem.setName(context.getString(R.string.general_news));
            myAlerts.getOrganizationCategories().add(0, generalNewsItem);
        }

        this.myAlerts = myAlerts;
        notifyDataSetChanged();
    }

    protected NewsfeedCategorySubscriptionChangedListener subscriptionChangedListener;
    public void setSubscriptionChangedListener(NewsfeedCategorySubscriptionChangedListener subscriptionChangedListener) { this.subscriptionChangedListener = subscriptionChangedListener; }

    public NewsfeedCategorySubscriptionAdapter() {
        super();
    }

    @Override
    public int getCount() {
        // 0 when either the alerts or their category list is null, so the list asks for no rows
        // before data arrives.
        return myAlerts != null && myAlerts.getOrganizationCategories() != null ? myAlerts.getOrganizationCategories().size() : 0;
    }

    @Override
    public NewsfeedCategorySubscription getItem(int position) {
        // Reached only for positions below getCount, so myAlerts and its list are non-null here.
        return myAlerts.getOrganizationCategories().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reorderings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsfeedCategoryListItem item;
        // A recycled view is reused by casting it back. It is always a NewsfeedCategoryListItem
        // because this adapter creates only that type.
        if(convertView != null) {
            item = (NewsfeedCategoryListItem) convertView;
        } else {
            item = NewsfeedCategoryListItem_.build(context);
        }
        item.bind(getItem(position), subscriptionChangedListener);
        return item;
    }

    public interface NewsfeedCategorySubscriptionChangedListener {
        void subscriptionChanged(int categoryId, boolean subscribed);
    }
}
