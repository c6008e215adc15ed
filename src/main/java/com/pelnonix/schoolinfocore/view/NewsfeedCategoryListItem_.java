/*
 * A subclass that builds the category row and wires it. The constructor runs init_, which fetches
 * the two manager instances and registers this object for view-change callbacks. build then calls
 * onFinishInflate, which inflates the layout once and notifies listeners. That notification runs
 * onViewChanged, which looks up the name and switch views and routes every checked change to
 * newsfeedCategoryToggleClick.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsfeedCategoryListItem_
    extends NewsfeedCategoryListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes a repeated onFinishInflate skip inflating, so the layout's children are never added
     * twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsfeedCategoryListItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * The view is created in code here, so onFinishInflate is called directly. That call is what
     * fills in the children.
     */
    public static NewsfeedCategoryListItem build(Context context) {
        NewsfeedCategoryListItem_ instance = new NewsfeedCategoryListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children to this RelativeLayout.
            inflate(getContext(), R.layout.list_item_newsfeedcategory, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is saved and put back below, so registering this listener does not
        // affect other objects using the shared notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newsfeedCategoryName = ((TextView) hasViews.internalFindViewById(R.id.newsfeedCategoryName));
        newsfeedCategoryToggle = ((Switch) hasViews.internalFindViewById(R.id.newsfeedCategoryToggle));
        // If the layout has no view with this id, the switch stays null and no listener is
        // attached.
        if (newsfeedCategoryToggle != null) {
            newsfeedCategoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Runs on every checked change, both from the user and from setChecked in
                    // bind.
                    NewsfeedCategoryListItem_.this.newsfeedCategoryToggleClick();
                }

            }
            );
        }
    }

}
