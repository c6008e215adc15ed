/*
 * Binds AppIconChangedDialogContentView's view field. The constructor registers this object with
 * its own OnViewChangedNotifier. build, or the XML inflater, then calls onFinishInflate, which
 * inflates the layout and fires that notifier, which in turn calls onViewChanged to fill
 * appIconView. Parent code that touches appIconView must run after this point.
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
 * Inflates app_icon_changed into this view and looks up the icon view.
 */
public final class AppIconChangedDialogContentView_ extends AppIconChangedDialogContentView
        implements HasViews, OnViewChangedListener {

    /**
     * Starts false, and onFinishInflate flips it the first time it runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppIconChangedDialogContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code never receives it from an XML
     * inflater. Without this call, the child views would stay null.
     */
    public static AppIconChangedDialogContentView build(Context context) {
        AppIconChangedDialogContentView_ instance = new AppIconChangedDialogContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's views as children of this view.
            inflate(getContext(), R.layout.app_icon_changed, this);
            // Must follow the inflate so that findViewById in onViewChanged can find the new
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super runs after the field is set, so any override in the parent already sees
        // appIconView.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener writes into whichever notifier is current. This notifier
        // is therefore swapped in, used and swapped out again, which restores the previous one for
        // any other view being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast. A view of the wrong type surfaces as a ClassCastException where the
        // result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no view with this id.
        appIconView = (ImageView) hasViews.internalFindViewById(R.id.appIcon);
    }

}
