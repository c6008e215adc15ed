/*
 * Extends VideoTourActivity with the AndroidAnnotations wiring. onCreate injects the service
 * singletons and runs the after-inject hook before the superclass onCreate. Each setContentView
 * overload then looks up the views, binds the two button clicks and calls the after-views hook.
 * Several superclass methods are rerouted: UI work is posted through UiThreadExecutor and content
 * fetching runs on BackgroundExecutor. The nested IntentBuilder_ builds an Intent for this
 * activity from a Context, a framework Fragment or a support Fragment, and launches it through the
 * most specific one it was given.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourActivity_ extends com.pelnonix.schoolinfocore.activity.VideoTourActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. The listener registered in init_ attaches to it, and every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one, so registerOnViewChangedListener
        // in init_ attaches this activity to it. The previous notifier is put back once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected services exist and
        // afterInjectVideoTourActivity has already run by the time the superclass onCreate body
        // executes, including any setContentView call it makes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so the caller's expected type decides T. A view of the wrong
        // type fails with ClassCastException at the explicit cast in onViewChanged, not here.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from its getInstance_ factory with this activity as context. All of
        // them are assigned before afterInjectVideoTourActivity, which is called last.
        appSettingsService = AppSettingsService_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        contentManager = ContentManager_.getInstance_(this);
        afterInjectVideoTourActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-resolves every view field and click listener against the new layout, then calls
        // afterViewsVideoTourActivity. The other two overloads do the same.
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

    /**
     * Returns a builder whose intent targets VideoTourActivity_. The constructor chosen here
     * decides which launch path startForResult takes.
     */
    public static VideoTourActivity_.IntentBuilder_ intent(Context context) {
        return new VideoTourActivity_.IntentBuilder_(context);
    }

    public static VideoTourActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoTourActivity_.IntentBuilder_(fragment);
    }

    public static VideoTourActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new VideoTourActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout leaves its field null. Only the fullscreen and
        // skip buttons are null-checked before listeners are attached.
        videoProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourProgress));
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourMainContainer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.videoTourToolbar));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.videoTourFragmentContainer));
        videoPlayerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.videoPlayerContainer));
        videoControls = ((RelativeLayout) hasViews.internalFindViewById(R.id.videoTourActivityVideoControls));
        skipVideoButton = ((Button) hasViews.internalFindViewById(R.id.videoTourActivitySkipVideoButton));
        fullscreenButton = ((ImageButton) hasViews.internalFindViewById(R.id.videoTourActivityFullscreenButton));
        videoPlayer = ((JWPlayerView) hasViews.internalFindViewById(R.id.videoTourActivityVideoPlayer));
        if (fullscreenButton!= null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoTourActivity_.this.onFullscreenClick();
                }

            });
        }
        if (skipVideoButton!= null) {
            skipVideoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoTourActivity_.this.onSkipVideoClick();
                }

            });
        }
        // Called after every field above is assigned, and again on each later content-view change,
        // so the superclass hook sees the looked-up views.
        afterViewsVideoTourActivity();
    }

    @Override
    public void showProgress() {
        // Posts the superclass body to the main thread with zero delay, so callers on a worker
        // thread, such as the fetchContent task, can call it. The body runs asynchronously on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.showProgress();
            }

        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    public void setTitle(final CharSequence title) {
        // title is final so the queued runnable can read it when it runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.setTitle(title);
            }

        }
        , 0);
    }

    @Override
    protected void setupUI() {
        // setupUI, playVideo and onVideoComplete follow the same pattern: each superclass body is
        // posted to the main thread rather than run on the calling thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.setupUI();
            }

        }
        , 0);
    }

    @Override
    public void playVideo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.playVideo();
            }

        }
        , 0);
    }

    @Override
    protected void onVideoComplete() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourActivity_ .super.onVideoComplete();
            }

        }
        , 0);
    }

    @Override
    protected void fetchContent() {
        // Runs the superclass fetch on a BackgroundExecutor worker. Any Throwable is handed to the
        // default uncaught exception handler, together with the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoTourActivity_ .super.fetchContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Each constructor sets at most one of the two fragment fields. startForResult checks the
     * support fragment first, then the framework fragment, then the context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoTourActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, VideoTourActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity, read when the builder is
            // constructed.
            super(fragment.getActivity(), VideoTourActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), VideoTourActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Launching through a fragment sends the result to that fragment's
                // onActivityResult. This support-fragment path does not pass lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the intent is started
                    // plainly and requestCode is not used.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
