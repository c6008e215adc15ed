/*
 * Builds the content of NoNetworkDialog. The constructor registers this object with its own
 * notifier. onFinishInflate fires that notifier, which calls onViewChanged and through it
 * afterViews. Create instances with build: the constructor alone never triggers onFinishInflate
 * for a view made in code, so the layout would stay empty.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass of NoNetworkDialog. The view has no layout of its own, so
 * onFinishInflate only runs the after-views hook, which builds the content.
 */
public final class NoNetworkDialog_ extends NoNetworkDialog
        implements HasViews, OnViewChangedListener {

    /**
     * False until the first onFinishInflate, then true for good.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NoNetworkDialog_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code never receives it from an XML
     * inflater.
     */
    public static NoNetworkDialog build(Context context) {
        NoNetworkDialog_ instance = new NoNetworkDialog_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the content be built only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // No layout is inflated before this. The notifier is fired at once, so afterViews adds
            // the icon and text to this still-empty layout.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this instance's notifier only while registering,
        // then restored, so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Never used to bind fields here, because onViewChanged looks nothing up.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The only place afterViews is called, so the content appears exactly once.
        afterViews();
    }

}
