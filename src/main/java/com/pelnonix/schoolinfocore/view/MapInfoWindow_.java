/*
 * Binds MapInfoWindow's image and text fields. The constructor registers this object with a
 * notifier of its own. onFinishInflate, called by build or by an XML inflater, inflates the layout
 * and fires the notifier, which runs onViewChanged to fill the five fields. The parent's fields
 * are usable only after that call, so code-built instances must come from build.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates map_info_window into this view and looks up its image and text views.
 */
public final class MapInfoWindow_ extends MapInfoWindow
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate. It is true from the first run on, so later calls skip both inflation
     * and field lookup.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private to this instance, so only this view's onViewChanged is notified by it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapInfoWindow_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code never receives it from an XML
     * inflater. Without this call, the child views would stay null.
     */
    public static MapInfoWindow build(Context context) {
        MapInfoWindow_ instance = new MapInfoWindow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this as root, the inflated views become children of this window view, not a
            // separate tree.
            inflate(getContext(), R.layout.map_info_window, this);
            // Fired only after inflation so the lookups in onViewChanged find the children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the fields are bound, so the parent's override, if any, can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call targets the current notifier, so this one is made current
        // briefly and the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked generic cast. The explicit casts in onViewChanged are where a type mismatch
        // would throw.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id, and a view of another type throws
        // ClassCastException.
        image = (ImageView) hasViews.internalFindViewById(R.id.infoWindowImage);
        title = (TextView) hasViews.internalFindViewById(R.id.infoWindowTitle);
        info = (TextView) hasViews.internalFindViewById(R.id.infoWindowAdditionalInfo);
        addressLine1 = (TextView) hasViews.internalFindViewById(R.id.infoWindowAddress1);
        addressLine2 = (TextView) hasViews.internalFindViewById(R.id.infoWindowAddress2);
    }

}
