/*
 * Concrete DrawerItemView that inflates drawer_item into itself, binds the three child views and
 * injects the OrganizationManager. The constructor runs init_, which injects the manager and
 * registers this view with its own notifier. build then calls onFinishInflate, which inflates once
 * and notifies, and that notification reaches onViewChanged, which fills the view fields.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrawerItemView_ extends DrawerItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DrawerItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Instances made here are ready for bind, because onFinishInflate has already inflated the
     * layout and looked up the child views.
     */
    public static DrawerItemView build(Context context) {
        DrawerItemView_ instance = new DrawerItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a later call from inflating the layout and adding the children a second
        // time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.drawer_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this view's own while registering, so the listener
        // lands on onViewChangedNotifier_; the notifier that was installed before is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerItemContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.drawerItemContainer);
        drawerItemText = (TextView) hasViews.internalFindViewById(R.id.drawerItemText);
        iconImageView = (ImageView) hasViews.internalFindViewById(R.id.iconImageView);
    }

}
