/*
 * Binds StudentBadgeListItemView's badge image. The constructor registers this object with its own
 * notifier. onFinishInflate, called by build or by an XML inflater, inflates the layout and fires
 * the notifier, which calls onViewChanged to set studentBadgeListItemImage. The field is null
 * until that first onFinishInflate, so list code that builds items in code must use build.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates list_item_studentbadge into this view and looks up the badge image.
 */
public final class StudentBadgeListItemView_ extends StudentBadgeListItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Becomes true on the first onFinishInflate. Later calls then skip inflation and the field
     * lookup.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StudentBadgeListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code never receives it from an XML
     * inflater. Without this call, the child views would stay null.
     */
    public static StudentBadgeListItemView build(Context context) {
        StudentBadgeListItemView_ instance = new StudentBadgeListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root makes the inflated views children of this item.
            inflate(getContext(), R.layout.list_item_studentbadge, this);
            // Fired after inflating so that onViewChanged can find the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called after the field is set, so any parent override can use it.
        super.onFinishInflate();
    }

    private void init_() {
        // register writes into the current static notifier. This notifier is made current for the
        // call, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast. A mismatch shows up at the ImageView cast in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no view with this id.
        studentBadgeListItemImage = (ImageView) hasViews.internalFindViewById(R.id.studentBadgeListItemImage);
    }

}
