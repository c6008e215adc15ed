/*
 * Completes SupplyListItemView. The constructor registers this object with its own notifier and
 * assigns the three service fields. onFinishInflate, called by build or by an XML inflater,
 * inflates the item layout and fires the notifier, which calls onViewChanged to bind the six view
 * fields. Services are therefore ready before the views exist. View fields are usable only after
 * onFinishInflate, so code-built items must come from build.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates list_item_supply_list_item into this view, looks up its views and injects the services.
 */
public final class SupplyListItemView_ extends SupplyListItemView
        implements HasViews, OnViewChangedListener {

    /**
     * False until onFinishInflate first runs, and true afterwards, so later calls neither
     * re-inflate nor rebind.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SupplyListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code never receives it from an XML
     * inflater. Without this call, the child views would stay null.
     */
    public static SupplyListItemView build(Context context) {
        SupplyListItemView_ instance = new SupplyListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Using this as root attaches the inflated views to this item.
            inflate(getContext(), R.layout.list_item_supply_list_item, this);
            // Must come after the inflate so the lookups find the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super runs after binding, so the parent's override, if any, sees every view field set.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are assigned in the constructor, before onFinishInflate, so they are
        // already set when views are bound or when the parent reacts to inflation.
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        // Restores the notifier that was current before the swap, so other views being built are
        // unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast. A type mismatch surfaces at the explicit casts in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must declare this id as a SiaShadowLayout, otherwise the cast throws
        // ClassCastException. A missing id gives null.
        supplyListItemContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.supplyListItemContainer);
        supplyListItemQuantity = (TextView) hasViews.internalFindViewById(R.id.supplyListItemQuantity);
        supplyListItemTitle = (TextView) hasViews.internalFindViewById(R.id.supplyListItemTitle);
        supplyListItemMemo = (TextView) hasViews.internalFindViewById(R.id.supplyListItemMemo);
        supplyListItemImage = (ImageView) hasViews.internalFindViewById(R.id.supplyListItemImage);
        supplyListItemCheck = (ImageView) hasViews.internalFindViewById(R.id.supplyListItemCheck);
    }

}
