/*
 * Subclass that supplies NewsfeedSliderHeader with its service beans and view references. Each
 * constructor calls init_, which fetches the bean instances while this object's notifier is
 * registered for view changes. onFinishInflate inflates the layout into this view once and
 * notifies onViewChanged, which assigns the view fields and wires the arrow holders to the click
 * methods. The build() factories construct an instance and call onFinishInflate, so views made in
 * code have their children before bind() is called.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsfeedSliderHeader_ extends NewsfeedSliderHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build() and by the
     * framework after inflating from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsfeedSliderHeader_(Context context) {
        super(context);
        init_();
    }

    public NewsfeedSliderHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NewsfeedSliderHeader_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use this instead of the constructor when creating the view in code, since only build()
     * triggers inflation.
     */
    public static NewsfeedSliderHeader build(Context context) {
        NewsfeedSliderHeader_ instance = new NewsfeedSliderHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as root, so its children are attached here before
            // the view fields are looked up.
            com.pelnonix.schoolinfocore.view.NewsfeedSliderHeader_.inflate(getContext(), R.layout.newsfeed_slider_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after the children exist, whether or not inflation happened in
        // this call.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current while registering, so the listener lands on it;
        // the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        webService = WebService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Looks only among this view's own descendants.
        return findViewById(id);
    }

    public static NewsfeedSliderHeader build(Context context, AttributeSet attrs) {
        NewsfeedSliderHeader_ instance = new NewsfeedSliderHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NewsfeedSliderHeader build(Context context, AttributeSet attrs, int defStyle) {
        NewsfeedSliderHeader_ instance = new NewsfeedSliderHeader_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids have these view types in the layout; a different type throws
        // ClassCastException.
        sliderImage = ((ImageView) hasViews.internalFindViewById(R.id.sliderImage));
        sliderText = ((ScrollTextView) hasViews.internalFindViewById(R.id.sliderText));
        sliderTextContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.sliderTextContainer));
        loadingSpinner = ((ProgressBar) hasViews.internalFindViewById(R.id.sliderLoadingSpinner));
        leftArrow = ((ImageButton) hasViews.internalFindViewById(R.id.headerLeftArrow));
        rightArrow = ((ImageButton) hasViews.internalFindViewById(R.id.headerRightArrow));
        View view_headerLeftArrowHolder = hasViews.internalFindViewById(R.id.headerLeftArrowHolder);
        View view_headerRightArrowHolder = hasViews.internalFindViewById(R.id.headerRightArrowHolder);
        // The null checks let the layout leave out an arrow holder; that arrow then has no click
        // handling.
        if (view_headerLeftArrowHolder != null) {
            view_headerLeftArrowHolder.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsfeedSliderHeader_.this.onLeftArrowClick();
                }

            }
            );
        }
        if (view_headerRightArrowHolder != null) {
            view_headerRightArrowHolder.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsfeedSliderHeader_.this.onRightArrowClick();
                }

            }
            );
        }
    }

}
