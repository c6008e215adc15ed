/*
 * Concrete subclass of ContactSubscriptionItemView that inflates the contact_subscription_item
 * layout into itself once and binds the name label and switch by id. Each constructor registers
 * this view with its own notifier. The static build overloads construct and inflate in one step,
 * so the returned row is ready for bind. No services or listeners are wired here, because bind
 * sets the listeners itself.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSubscriptionItemView_
    extends ContactSubscriptionItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so a repeated onFinishInflate adds no second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactSubscriptionItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactSubscriptionItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactSubscriptionItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ContactSubscriptionItemView build(Context context) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are added under this view, then notifyViewChanged triggers
            // onViewChanged to fill the fields.
            inflate(getContext(), R.layout.contact_subscription_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only while this view registers, and the previous notifier
        // is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static ContactSubscriptionItemView build(Context context, AttributeSet attrs) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionItemView build(Context context, AttributeSet attrs, int defStyle) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are filled from the inflated layout and are null before this runs.
        name = ((TextView) hasViews.internalFindViewById(R.id.contactSubscriptionName));
        subscriptionSwitch = ((Switch) hasViews.internalFindViewById(R.id.contactSubscriptionSwitch));
    }

}
