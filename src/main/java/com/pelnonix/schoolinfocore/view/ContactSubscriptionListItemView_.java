/*
 * Concrete subclass of ContactSubscriptionListItemView that supplies the AppThemeService instance
 * at construction. On first inflation it fills the three container fields from the
 * contact_subscription layout. Every constructor runs init_, and each build overload constructs
 * and inflates immediately, so a returned card can take bind straight away. The header cell and
 * category rows are not created here, because bind adds them later.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSubscriptionListItemView_
    extends ContactSubscriptionListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate from inflating the layout again, though the super call still
     * runs every time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactSubscriptionListItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactSubscriptionListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactSubscriptionListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ContactSubscriptionListItemView build(Context context) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before notifyViewChanged, because onViewChanged looks the fields
            // up among the newly added children.
            inflate(getContext(), R.layout.contact_subscription, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier while that notifier is current, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set at construction so that it is ready before the first bind, which uses it first.
        appThemeService = AppThemeService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static ContactSubscriptionListItemView build(Context context, AttributeSet attrs) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionListItemView build(Context context, AttributeSet attrs, int defStyle) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields stay null until this runs, so bind must come after inflation.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.contactSubscriptionContainer));
        subscriptionContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.subscriptionContainer));
        subscriptionContainerShadow = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.subscriptionContainerShadow));
    }

}
