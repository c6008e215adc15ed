/*
 * Concrete GridMenuItem that inflates grid_menu_item into itself, binds the image and title views
 * and injects the OrganizationManager. Each of the three constructors runs init_, which injects
 * the manager and registers this view on its own notifier. The matching build method then calls
 * onFinishInflate, whose single inflation notifies that notifier and so reaches onViewChanged,
 * which assigns the view fields.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GridMenuItem_ extends GridMenuItem
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridMenuItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * When the framework inflates this class from XML with attributes, it calls onFinishInflate
     * itself, which performs the same inflation and binding.
     */
    public GridMenuItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GridMenuItem_(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static GridMenuItem build(Context context) {
        GridMenuItem_ instance = new GridMenuItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static GridMenuItem build(Context context,
                                     AttributeSet attrs) {
        GridMenuItem_ instance = new GridMenuItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GridMenuItem build(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        GridMenuItem_ instance = new GridMenuItem_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so that repeated calls inflate grid_menu_item only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.grid_menu_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens on this view's notifier while it is temporarily installed; the
        // previous notifier is put back afterwards.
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
        // The lookups use the same ids as GridMenuItem's @ViewById annotations.
        image = (ImageView) hasViews.internalFindViewById(R.id.gridItemImage);
        title = (TextView) hasViews.internalFindViewById(R.id.gridItemTitle);
    }

}
