/*
 * A concrete SiaCell that obtains its own beans and views. Each constructor runs init_, which
 * fetches the OrganizationManager and AppThemeService instances, calls initAfterInject and
 * registers this view for a view-changed callback. The layout is inflated on the first
 * onFinishInflate, called from build or by XML inflation, and the notifier then calls
 * onViewChanged, which looks up each child view and runs setupLayout. The beans therefore exist
 * before setupLayout's prepare uses the theme service.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiaCell_
        extends SiaCell
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Prevents a second inflation when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    public SiaCell_(Context context) {
        super(context);
        init_();
    }

    public SiaCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SiaCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Cells created in code should come from build; a bare constructor leaves the view fields null
     * until onFinishInflate runs.
     */
    public static SiaCell build(Context context) {
        SiaCell_ instance = new SiaCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated into this view and the registered listener notified only on the
        // first call; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sia_cell, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this instance's own just long enough to register the
        // listener with it. The previous one is then restored, so any enclosing construction that
        // was using it carries on with it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        // Runs after both beans are set, because initAfterInject reads the theme from
        // organizationManager.
        initAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException surfaces at the assignment.
        return (T) findViewById(id);
    }

    public static SiaCell build(Context context, AttributeSet attrs) {
        SiaCell_ instance = new SiaCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SiaCell build(Context context, AttributeSet attrs, int defStyle) {
        SiaCell_ instance = new SiaCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type in sia_cell, and setupLayout needs every field set,
        // since it reads rightImageView and its prepare touches every part.
        container = (SiaShadowLayout) hasViews.internalFindViewById(R.id.siaCellContainer);
        content = (LinearLayout) hasViews.internalFindViewById(R.id.siaCellContent);
        leftImageView = (ImageView) hasViews.internalFindViewById(R.id.siaCellLeftImage);
        rightImageView = (ImageView) hasViews.internalFindViewById(R.id.siaCellRightImage);
        headerTV = (TextView) hasViews.internalFindViewById(R.id.siaCellHeader);
        bodyHeaderTV = (TextView) hasViews.internalFindViewById(R.id.siaCellBodyHeader);
        bodyTV = (TextView) hasViews.internalFindViewById(R.id.siaCellBody);
        centerTV = (TextView) hasViews.internalFindViewById(R.id.siaCellCenterText);
        bottomTV = (TextView) hasViews.internalFindViewById(R.id.siaCellBottom);
        leftFooterTV = (TextView) hasViews.internalFindViewById(R.id.siaCellLeftFooter);
        rightFooterTV = (TextView) hasViews.internalFindViewById(R.id.siaCellRightFooter);
        footerContainer = (LinearLayout) hasViews.internalFindViewById(R.id.siaCellFooterContainer);
        badgeView = (TextView) hasViews.internalFindViewById(R.id.badgeView);
        topRightImage = (ImageView) hasViews.internalFindViewById(R.id.siaCellRightTopImage);
        textHolder = (RelativeLayout) hasViews.internalFindViewById(R.id.textHolder);

        setupLayout();
    }

}
