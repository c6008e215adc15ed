/*
 * Extends RandomSponsorBannerView. At construction it fills the service fields from their
 * getInstance_ factories. It inflates the random_sponsor_banner layout once, looks up the image
 * and container views, then calls afterViews. Calls run in a fixed order: the constructor runs
 * init_ to register this view with its own notifier, then onFinishInflate inflates and notifies,
 * which leads to onViewChanged. Several inherited methods are rerouted: hide, show,
 * loadRandomSponsorDone and onBackgroundColorCalculated go to UiThreadExecutor, while trackClick,
 * loadRandomSponsor and calculateBackgroundColor run on BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RandomSponsorBannerView_ extends RandomSponsorBannerView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate-and-notify step so it happens once, even when onFinishInflate is called
     * both by build() and again later.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds this view as its listener, so notifyViewChanged calls back into onViewChanged once the
     * layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RandomSponsorBannerView_(Context context) {
        super(context);
        init_();
    }

    public RandomSponsorBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made in code gets no framework onFinishInflate call, so build calls it directly to
     * inflate the layout and bind the views.
     */
    public static RandomSponsorBannerView build(Context context) {
        RandomSponsorBannerView_ instance = new RandomSponsorBannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as the parent, which adds its children to the
            // banner.
            inflate(getContext(), R.layout.random_sponsor_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier as the current one while registering, then restores the
        // previous notifier, so any outer registration is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are assigned before any inflation, so they are already set when afterViews
        // runs.
        restService = RestService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        contentManager = ContentManager_.getInstance_(getContext());
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    } )
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the view found has a different type from the one the caller expects,
        // a ClassCastException is thrown at the caller's assignment.
        return (T) findViewById(id);
    }

    public static RandomSponsorBannerView build(Context context, AttributeSet attrs) {
        RandomSponsorBannerView_ instance = new RandomSponsorBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assumes the layout's ids refer to an ImageView and a LinearLayout. afterViews runs only
        // after both fields are set.
        randomSponsorBannerImage = ((ImageView) hasViews.internalFindViewById(R.id.randomSponsorBannerImage));
        randomSponsorBannerContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.randomSponsorBannerContainer));
        afterViews();
    }

    @Override
    public void hide() {
        // Hands the call to the UI-thread executor with zero delay, so it can be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RandomSponsorBannerView_.super.hide();
            }
        }, 0L);
    }

    @Override
    public void show() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RandomSponsorBannerView_.super.show();
            }
        }, 0L);
    }

    @Override
    protected void loadRandomSponsorDone() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RandomSponsorBannerView_.super.loadRandomSponsorDone();
            }
        }, 0L);
    }

    @Override
    protected void onBackgroundColorCalculated(final Bitmap bitmap, final int backgroundColor) {
        // The parameters are final so the runnable can capture them for the deferred UI-thread
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RandomSponsorBannerView_.super.onBackgroundColorCalculated(bitmap, backgroundColor);
            }
        }, 0L);
    }

    @Override
    protected void trackClick() {
        // Runs on a background thread. Any Throwable goes to the default uncaught-exception
        // handler, so it is reported rather than lost inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RandomSponsorBannerView_.super.trackClick();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadRandomSponsor() {
        // Loading the sponsor runs off the calling thread, so the caller returns before the work
        // is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RandomSponsorBannerView_.super.loadRandomSponsor();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void calculateBackgroundColor(final Bitmap bitmap) {
        // The bitmap is captured and the color calculation runs on a background thread, with
        // failures reported like the other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RandomSponsorBannerView_.super.calculateBackgroundColor(bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
