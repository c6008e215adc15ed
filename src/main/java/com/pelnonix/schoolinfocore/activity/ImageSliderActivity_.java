/*
 * Prepares ImageSliderActivity before its onCreate and binds its views afterwards. onCreate
 * registers this activity as listener on its own notifier, copies the pictureUrls and startIndex
 * extras into the parent's fields, runs the parent's onCreate and then sets the slider layout.
 * Setting the layout notifies onViewChanged, which binds the pager and the counter and then calls
 * afterViewsImageSliderActivity. IntentBuilder_ starts the screen from a context or a support
 * fragment.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that reads the picture extras, sets the layout and binds the pager and the
 * counter.
 */
public final class ImageSliderActivity_ extends ImageSliderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys written by an intent builder and read by injectExtras_. They must match the extras
     * callers supply.
     */
    public final static String PICTURE_URLS_EXTRA = "pictureUrls";
    public final static String START_INDEX_EXTRA = "startIndex";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ attaches here, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so the parent sees them from the start.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone, which still works because notifyViewChanged uses
        // this instance's field directly. Because it also runs after super.onCreate, the
        // after-views method sees the extras and the effects of the parent's onCreate.
        setContentView(R.layout.activity_image_slider);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong view type fails at the assignment in onViewChanged, and a
        // missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload binds the views and reruns the after-views method once its layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageSliderActivity_.IntentBuilder_ intent(Context context) {
        return new ImageSliderActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment variant, for when the started screen's result should return to that fragment.
     */
    public static ImageSliderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImageSliderActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are set before afterViewsImageSliderActivity, which uses them.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.imageSliderViewPager));
        counter = ((TextView) hasViews.internalFindViewById(R.id.imageSliderCounter));
        afterViewsImageSliderActivity();
    }

    /**
     * pictureUrls is read as a string ArrayList and startIndex as an int. Absent keys leave the
     * fields unchanged, so startIndex stays 0 on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PICTURE_URLS_EXTRA)) {
                pictureUrls = extras_.getStringArrayList(PICTURE_URLS_EXTRA);
            }
            if (extras_.containsKey(START_INDEX_EXTRA)) {
                startIndex = extras_.getInt(START_INDEX_EXTRA);
            }
        }
    }

    /**
     * A new intent refreshes the fields. Keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageSliderActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageSliderActivity_.class);
        }

        /**
         * The fragment should be attached, because its activity becomes the builder's context.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImageSliderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path passes no options bundle, and the result goes to the fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // With an Activity context, ActivityCompat delivers the result to it. Otherwise
                // the screen is only started and requestCode is unused.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
